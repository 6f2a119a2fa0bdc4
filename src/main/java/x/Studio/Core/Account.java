/*
 * Holds a user's id, name and password. The getters turn a null name or password into an empty
 * string. Every password change also records whether the new value is flagged as original, and the
 * one-argument setter always clears that flag.
 */
package x.Studio.Core;

public class Account {
	private String PassWord = "";
	
	public int UserId = -1;
	public String UserName = "";	
	public boolean IsOriginalPassWord = false;
	public Account() {
		
	}
	
	public Account(int Id,String UserName,String Password) {
		this.UserId = Id;
		this.UserName = UserName;
		this.PassWord = Password;
	}
	
	public Account(String UserName,String Password) {		
		this.UserName = UserName;
		this.PassWord = Password;		
	}
	
	public String getUserName() {
		return UserName == null ? "" : UserName;
	}
		
	public void setPassword(String Password) {
		PassWord = Password;
		IsOriginalPassWord = false;
	}
	
	public void setPassword(String Password,boolean IsOriginal) {
		PassWord = Password;
		IsOriginalPassWord = IsOriginal;
	}
		
	public String getPassWord() {
		return PassWord == null ? "" : PassWord;
	}
	
	/**
	 * Both values are trimmed first, so a name of "  " or a null password makes the info
	 * incomplete.
	 */
	public boolean IsCompleteInfo() {
		return this.getUserName().trim().length() != 0 && this.getPassWord().trim().length() != 0;
	}
}

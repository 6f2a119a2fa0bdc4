/*
 * Login screen that keeps remembered accounts in the SQLite table UserInfo and passes the entered
 * credentials on to Splash. onCreate wires the views and listeners, then Init creates the table,
 * fills the fields from the row flagged K=1 and builds the name list that showAccountDialog
 * offers. LoginNow asks NetType whether the online mode is set; when it is and both fields are
 * non-empty, it calls Save to store the remember choices and then starts Splash, otherwise it
 * starts Splash with only IsOnline. Picking a name in the dialog calls Get, which refills the
 * fields from that name's row.
 */
package x.Studio.Ali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Locale;

import x.Studio.Core.Account;
import x.Studio.Core.DatabaseHelper;
import x.Studio.Core.NetType;

public class Start extends Activity {
    private AutoCompleteTextView tbUserName;
    private EditText tbPassword;
    private CheckBox cbUserName;
    private CheckBox cbPassWord;
    private Button btnLogin;
    private Button BtnLan;
    private Button BtnInternet;
    private ImageButton btnRecord;

    private CharSequence[] items;			//声明一个只有选项内容的数组
    /**
     * Index preselected in the account dialog, with -1 for none; Init points it at the remembered
     * row, or at the last row if no row has K=1, and a dialog pick overwrites it.
     */
    private int itemSelected = -1;
    private AlertDialog ListDialog;		//用于显示展开的选择列表

    /**
     * Rebuilds the dialog from items on every call and does nothing while items is null, which
     * holds when Init found no rows; a pick stores the index, loads that account through Get, then
     * dismisses and drops the dialog.
     */
    private void showAccountDialog() {
        if(items != null){
            AlertDialog.Builder builder=new AlertDialog.Builder(this)
                    .setTitle(R.string.str_Title_)
                    .setSingleChoiceItems(items, itemSelected, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int item){
                            itemSelected = item;
                            Get(items[itemSelected].toString());
                            ListDialog.dismiss();
                            ListDialog = null;
                        }
                    });
            ListDialog=builder.create();
            if(!ListDialog.isShowing()){
                ListDialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c);

        tbUserName = (AutoCompleteTextView) findViewById(R.id.login_edit_account);
        tbPassword = (EditText) findViewById(R.id.login_edit_pwd);
        cbUserName = (CheckBox) findViewById(R.id.login_cb_visible);
        cbPassWord = (CheckBox) findViewById(R.id.login_cb_openvibra);
        btnLogin = (Button) findViewById(R.id.login_btn_login);
        BtnLan = (Button) findViewById(R.id.login_btn_type_a);
        BtnInternet = (Button) findViewById(R.id.login_btn_type_b);
        btnRecord = (ImageButton) findViewById(R.id.login_btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountDialog();
            }
        });

        // Only an exact "zh_CN" locale gets the alternate login drawable; other Chinese locales
        // such as zh_TW keep the layout's default.
        if(Locale.getDefault().toString().equals("zh_CN")){
            btnLogin.setBackgroundResource(R.drawable.btnlogin_cn);
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LoginNow();
            }
        });
        // This listener and the next keep the rule that the password can be remembered only
        // together with the name: unchecking the name unchecks the password, and checking the
        // password checks the name.
        cbUserName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    cbPassWord.setChecked(false);
                }
            }
        });
        cbPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && !cbUserName.isChecked()){
                    cbUserName.setChecked(isChecked);
                }
            }
        });
        BtnInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeUIForNetType(true);
            }
        });
        BtnLan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeUIForNetType(false);
            }
        });

        // Init runs before the auto-login check so that LoginNow reads the fields already filled
        // from the remembered account.
        Init();

        // When the caller sets this extra, login starts at once with the prefilled fields;
        // otherwise the internet mode is selected, which only updates the buttons and does not log
        // in.
        boolean bTagOfAutoLogin = getIntent().getBooleanExtra(MyList.DataTransportKEY, false);
        if(bTagOfAutoLogin){
            this.LoginNow();
        }else{
            ChangeUIForNetType(true);
        }

    }
    /**
     * Stores the chosen mode through NetType and swaps the two button backgrounds; choosing LAN
     * also starts the login straight away, while choosing internet leaves the user on this screen.
     */
    private void ChangeUIForNetType(boolean IsInternet){
        NetType n = new NetType(this);
        n.Set(this, IsInternet);
        if(IsInternet){
            BtnLan.setBackgroundResource(R.drawable.net_type_lan_b);
            BtnInternet.setBackgroundResource(R.drawable.net_type_internet_a);
        }else{
            BtnLan.setBackgroundResource(R.drawable.net_type_lan_a);
            BtnInternet.setBackgroundResource(R.drawable.net_type_internet_b);
            this.LoginNow();
        }
    }

    /**
     * The NetType result picks the branch: online needs a trimmed name and password that are both
     * non-empty, else a toast is shown and the screen stays.
     */
    private void LoginNow(){
        NetType n = new NetType();
        boolean isOnline = n.Get(this);
        if(isOnline){
            String Name = tbUserName.getText().toString().trim();
            String Word = tbPassword.getText().toString().trim();
            if((Name.length() > 0) && (Word.length() > 0)){
                // Save runs before Splash starts so that the checkbox choices are written while
                // the views still exist.
                Save(Name,Word);

                Intent ActivityIntent = new Intent();
                ActivityIntent.setAction(Intent.ACTION_MAIN);
                ActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityIntent.setClass(this,Splash.class);
                ActivityIntent.putExtra("Name", Name);
                ActivityIntent.putExtra("Word", Word);
                ActivityIntent.putExtra("IsOnline", isOnline);
                startActivity(ActivityIntent);
                // finish() together with FLAG_ACTIVITY_CLEAR_TOP removes this screen, so returning
                // from Splash does not land back on the login form.
                finish();
            }else{
                Toast.makeText(this, R.string.str_UserName_And_PassWord_No_Empty, Toast.LENGTH_SHORT).show();
            }
        }else{
            // The offline branch skips the credential check and sends no Name or Word extras to
            // Splash.
            Intent ActivityIntent = new Intent();
            ActivityIntent.setAction(Intent.ACTION_MAIN);
            ActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityIntent.setClass(this,Splash.class);
            ActivityIntent.putExtra("IsOnline", isOnline);
            startActivity(ActivityIntent);
            finish();
        }
    }
    private void Init(){
        // Name is the primary key, so there is at most one row per user name; Id is assigned by
        // Save as MAX(Id)+1, Value holds the password or "", and K=1 marks the remembered account.
        String sql = "CREATE TABLE IF NOT EXISTS UserInfo (Id INTEGER,Name VARCHAR PRIMARY KEY,Value VARCHAR,K INTEGER);";
        Boolean IsTableOK = false;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Account UserInfo = new Account();
        try{
            dbHelper = new DatabaseHelper(this, null);
            db = dbHelper.getWritableDatabase();
            db.execSQL(sql);

            String[] column = new String[]{
                    "Id","Name","Value","K"
            };
            Cursor cursor = db.query("UserInfo",column, "K=1",null,null,null,null);
            Integer RowCount = cursor.getCount();
            // Exactly one K=1 row loads that account into UserInfo; with zero or several such
            // rows, a row is inserted only if IsCompleteInfo reports the fresh Account as
            // complete.
            if(RowCount == 1){
                cursor.moveToFirst();
                UserInfo.UserId = cursor.getInt(0);
                UserInfo.UserName = cursor.getString(1);
                UserInfo.setPassword(cursor.getString(2));
                cursor.close();
            }else{
                cursor.close();
                if(UserInfo.IsCompleteInfo()){
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put("Id", UserInfo.UserId);
                    values.put("Name", UserInfo.getUserName());
                    values.put("Value", UserInfo.getPassWord());
                    values.put("K", 1);
                    Long result = db.insert("UserInfo", null, values);
                    // insert returns the new row id or -1, so the transaction is committed only
                    // for a positive id; endTransaction without setTransactionSuccessful rolls it
                    // back.
                    if(result.intValue() > 0){
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }
            }
            // With no ORDER BY, the names appear in whatever order SQLite returns the rows.
            cursor = db.query("UserInfo",column, null,null,null,null,null);
            RowCount = cursor.getCount();
            if(RowCount > 0){
                items = new CharSequence[RowCount];
                int iPos = 0;
                int iRemembered = -1;
                itemSelected = -1;
                // itemSelected counts up to RowCount-1 and is replaced by the K=1 position if one
                // exists; for example, three rows with K=1 on the second give 1, and none gives 2.
                while(cursor.moveToNext()){
                    itemSelected++;
                    items[iPos] = cursor.getString(1);
                    if(cursor.getInt(3) == 1){
                        iRemembered = iPos;
                    }
                    iPos++;
                }
                if(iRemembered > -1){
                    itemSelected = iRemembered;
                }
            }
            cursor.close();
            IsTableOK = true;
        }catch (SQLException exc){
        }finally{
            // The database and helper are closed only when every step above succeeded; a
            // SQLException is swallowed and leaves items and the fields as they were.
            if(IsTableOK && (db != null) && (dbHelper != null)){
                db.close();
                dbHelper.close();
            }
        }
        // A complete remembered account fills both fields and ticks both boxes, so a plain login
        // keeps it remembered.
        if(UserInfo.IsCompleteInfo()){
            if(tbUserName != null){
                tbUserName.setText(UserInfo.getUserName());
            }
            if(tbPassword != null){
                tbPassword.setText(UserInfo.getPassWord());
            }
            cbUserName.setChecked(true);
            cbPassWord.setChecked(true);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the remember choices for Name from the two checkboxes; because Name is unique, the
     * lookup finds either the existing row or nothing.
     */
    public void Save(String Name,String Word){
        boolean ReName = cbUserName.isChecked();
        boolean ReWord = cbPassWord.isChecked();
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try{
            dbHelper = new DatabaseHelper(this, null);
            db = dbHelper.getWritableDatabase();

            String[] column = new String[]{
                    "Id","Name","Value","K"
            };
            Cursor cursor = db.query("UserInfo",column, "Name=?",new String[]{Name},null,null,null);
            Integer RowCount = cursor.getCount();
            // Existing name: every K=1 row is first reset to 0, then the row is either re-marked
            // with K=1 and the password or "", or deleted when the name box is unchecked; for
            // example, an existing user with only the name box ticked keeps its Id with Value ""
            // and K=1.
            if(RowCount == 1){
                Account UserInfo = new Account();
                cursor.moveToFirst();
                UserInfo.UserId = cursor.getInt(0);
                UserInfo.UserName = Name;
                UserInfo.setPassword(Word);
                cursor.close();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("K", 0);
                int iRowsAffected = db.update("UserInfo",values,"K=1",null);
                if(ReName){
                    values.clear();
                    values.put("Name", UserInfo.getUserName());
                    values.put("K", 1);
                    if(ReWord){
                        values.put("Value", UserInfo.getPassWord());
                    }else{
                        values.put("Value", "");
                    }
                    iRowsAffected = db.update("UserInfo",values,"Id=" + UserInfo.UserId,null);
                }else{
                    iRowsAffected = db.delete("UserInfo","Id=" + UserInfo.UserId,null);
                }
                // Only the result of the last update or delete decides the commit, so when it
                // touches no row the reset of K is rolled back as well.
                if(iRowsAffected > 0){
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }else{
                // A new name is stored only when the name box is ticked; otherwise the method just
                // closes the cursor.
                if(ReName){
                    Account UserInfo = new Account();
                    cursor.moveToFirst();
                    UserInfo.UserId = 0;
                    UserInfo.UserName = Name;
                    if(ReWord){
                        UserInfo.setPassword(Word);
                    }else{
                        UserInfo.setPassword("");
                    }
                    cursor.close();
                    // MAX(Id) is an aggregate, so it returns one row even on an empty table; the
                    // new Id is that value plus one.
                    cursor = db.rawQuery("SELECT MAX(Id) FROM UserInfo", null);
                    if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        UserInfo.UserId = cursor.getInt(0) + 1;
                    }
                    cursor.close();
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    // Clearing K before the insert means the new row becomes the only remembered
                    // account.
                    values.put("K", 0);
                    db.update("UserInfo",values,"K=1",null);
                    values.clear();
                    values.put("Id", UserInfo.UserId);
                    values.put("Name", UserInfo.getUserName());
                    values.put("Value", UserInfo.getPassWord());
                    values.put("K", 1);
                    Long result = db.insert("UserInfo",null, values);
                    if(result.intValue() > 0){
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }else{
                    cursor.close();
                }
            }
        }catch(SQLException exc){

        }finally {
            if((db != null) && (dbHelper != null)){
                db.close();
                dbHelper.close();
            }
        }
    }
    /**
     * Blank or null names are ignored; otherwise the row for that name fills both fields.
     */
    public void Get(String Name){
        if((Name == null) || (Name.trim().length() <= 0)){
            return;
        }
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try{
            dbHelper = new DatabaseHelper(this, null);
            db = dbHelper.getWritableDatabase();
            String[] column = new String[]{
                    "Id","Name","Value","K"
            };
            Cursor cursor = db.query("UserInfo",column, "Name=?",new String[]{Name},null,null,null);
            Integer RowCount = cursor.getCount();
            if(RowCount == 1){
                cursor.moveToFirst();
                tbUserName.setText(cursor.getString(1));
                tbPassword.setText(cursor.getString(2));
                // The boxes mirror which values are stored, so a row saved without its password
                // leaves the password box unchecked; the name box is set first, so the listener's
                // reset of the password box is overridden by the line that follows.
                if(tbUserName.getText().toString().trim().length() > 0){
                    cbUserName.setChecked(true);
                }else{
                    cbUserName.setChecked(false);
                }
                if(tbPassword.getText().toString().trim().length() > 0){
                    cbPassWord.setChecked(true);
                }else{
                    cbPassWord.setChecked(false);
                }
                cursor.close();
            }
        }catch(SQLException exc){

        }finally {
            if((db != null) && (dbHelper != null)){
                db.close();
                dbHelper.close();
            }
        }
    }
}

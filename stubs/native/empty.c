/*
 * Stand-in for the vendor's libsystem and libcaptetown: OnlineService loads them, and nothing
 * in the app calls into them, so they are empty.
 */
int stub_empty_library;

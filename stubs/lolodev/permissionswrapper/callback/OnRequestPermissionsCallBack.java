/* Stand-in for the permissions wrapper library's OnRequestPermissionsCallBack: the answer to a permission request. */
package lolodev.permissionswrapper.callback;

public interface OnRequestPermissionsCallBack {
    void onGrant();

    void onDenied(String permission);
}

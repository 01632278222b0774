// Stand-in for the permission library's fragment (the library is not served); only its platform base is used.
package com.hjq.permissions;

import android.app.Fragment;

public class PermissionFragment extends Fragment {
}

/*
 * Shows a user's basic profile fields and three authentication icons. The data and the view can
 * arrive in either order. setData stores the user and auth status, and onCreateView marks the view
 * ready. Both then call updateViews, which fills the widgets only once the user, the status and
 * the view are all present.
 */
package cn.calnenia.go.userinfo.userhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.AuthStatus;
import cn.calnenia.go.model.UserDetail;
import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;

public class UserInfoFragment extends Fragment {
    private UserDetail user;
    private AuthStatus detail;
    private boolean viewReady;


    @ViewId(value = R.id.textName)
    private TextView textName;
    @ViewId(value = R.id.textGender)
    private TextView textGender;
    @ViewId(value = R.id.textAge)
    private TextView textAge;
    @ViewId(value = R.id.textHometown)
    private TextView textHometown;
    @ViewId(value = R.id.textSchool)
    private TextView textSchool;
    @ViewId(value = R.id.textProfession)
    private TextView textProfession;
    @ViewId(value = R.id.ivIdAuth)
    private ImageView ivIdAuth;
    @ViewId(value = R.id.ivStudentAuth)
    private ImageView ivStudentAuth;
    @ViewId(value = R.id.ivGuiderAuth)
    private ImageView ivGuiderAuth;

    private void updateViews() {
        if (user != null && detail != null && viewReady) {
            textName.setText(user.getRealName());
            // The sex value is used directly as an index into NAME_OF_GENDERS, so it must lie
            // within that array's bounds.
            textGender.setText(UserDetail.NAME_OF_GENDERS[user.getSex()]);
            textAge.setText(String.valueOf(user.getAge()));
            textProfession.setText(user.getProfession());
            // Province and city are joined by one space, and school and education by a slash.
            textHometown.setText(user.getProvince() + " " + user.getCity());
            textSchool.setText(user.getSchool() + "/" + user.getEducation());

            // Each icon's enabled state mirrors one verification flag of AuthStatus.
            ivIdAuth.setEnabled(detail.isRealname());
            ivStudentAuth.setEnabled(detail.isStudentAuth());
            ivGuiderAuth.setEnabled(detail.isGuiderAuth());
        }
    }

    public void setData(UserDetail user, AuthStatus detail) {
        this.user = user;
        this.detail = detail;
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_user_info, container, false);
        ViewInjector.injectViews(this, view);
        viewReady = true;
        updateViews();
        return view;
    }
}

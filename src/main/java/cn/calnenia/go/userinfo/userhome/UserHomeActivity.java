/*
 * Shows one user's home page: a header picture, a title, action buttons and a tabbed pager of
 * fragments. fetchData loads the profile for userId, and UserHomeLoader parses it into
 * UserHomeData. showData passes that data to bindData, which feeds each fragment, picks two or
 * three tabs from the guider flag and loads the header picture. When the picture arrives, a
 * Palette pass recolours the toolbar, the tabs and the window background.
 */
package cn.calnenia.go.userinfo.userhome;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.calnenia.go.R;
import cn.calnenia.go.im.GroupInfoActivity;
import cn.calnenia.go.image.ImageActivity;
import cn.calnenia.go.model.AuthStatus;
import cn.calnenia.go.model.UserDetail;
import cn.calnenia.go.order.create.CreateOrderActivity;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import com.d.a.inject.QueryParam;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;
import com.d.a.net.HttpClient.RequestParams;

import java.util.List;

public class UserHomeActivity extends CachedListActivity implements View.OnClickListener, NetCacheImageView.OnImageLoadListener {

    @QueryParam
    private String userId;

    @ViewId(value = R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(value = R.id.btOrder)
    private Button btOrder;
    @ViewId(value = R.id.btGroup)
    private Button btGroup;
    @ViewId(value = R.id.viewDivider)
    private View divider;
    @ViewId(value = R.id.ivHomePicture)
    private NetCacheImageView ivHomePicture;

    @ViewId(value = R.id.viewPager)
    private ViewPager viewPager;
    @ViewId(value = R.id.appbar)
    AppBarLayout appBarLayout;
    @ViewId(value = R.id.tabLayout)
    TabLayout tabLayout;
    @ViewId(value = R.id.collapsing_toolbar)
    CollapsingToolbarLayout toolbarLayout;
    private UserInfoFragment userInfoFragment;
    private HaokeInfoFragment haokeInfoFragment;
    private ServeDemandFragment serveDemandFragment;

    /**
     * Colour the window background last faded to. It starts at white and PaletteColorListener
     * updates it, so each fade begins where the previous one ended.
     */
    int currentColor = Color.WHITE;

    @Override
    protected String getCacheKey() {
        // Keyed per user, so cached profiles of different users stay apart.
        return "userDetail_" + userId;
    }

    @Override
    protected JsonResult fetchData() {
        RequestParams params = new AccessTokenQuery()
                .put("userId", userId);
        try {
            String json = new HttpClient().fetchWithParams("https://api.travel.example/u/user_showUByUserId", params);
            // A parse error inside the loader's constructor throws and is caught below as a
            // failure.
            return new UserHomeLoader(this, json);
        } catch (Exception e) {
            e.printStackTrace();
            return JsonResult.createFailure();
        }
    }

    @Override
    protected void injectViews() {
        super.injectViews();
        ivHomePicture.setOnImageLoadListener(this);
        ivHomePicture.setOnClickListener(this);

        // Fragments are created only once and reused if views are injected again, so their stored
        // data and userId survive.
        if (userInfoFragment == null) {
            userInfoFragment = new UserInfoFragment();
        }
        if (haokeInfoFragment == null) {
            haokeInfoFragment = new HaokeInfoFragment();
        }
        if (serveDemandFragment == null) {
            serveDemandFragment = ServeDemandFragment.newInstance(userId);
        }
        viewPager.addOnPageChangeListener(new UserHomePageListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_home;
    }

    public static Intent createIntent(String userId) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // The user id travels as a query parameter of the view URL built by CommonUtils.
        return CommonUtils.buildViewIntent("appscheme://api.travel.example/user", params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btOrder) {
            Intent intent = new Intent(this, CreateOrderActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (id == R.id.btGroup) {
            startActivity(GroupInfoActivity.createIntent(userId));
        } else if (id == R.id.ivHomePicture) {
            // Opens the picture in ImageActivity only when the view holds a URL.
            if (ivHomePicture.getUrl() != null) {
                startActivity(ImageActivity.createIntent(this, ivHomePicture.getUrl()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        if (item.getItemId() == R.id.action_chat) {
            CommonUtils.openPrivateChat(this, userId);
            flag = true;
        } else flag = super.onOptionsItemSelected(item);
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the current userId to the serve/demand fragment, so its cache key and next fetch
        // follow that user.
        serveDemandFragment.setUserId(userId);
    }

    @Override
    protected void showData(Object data) {
        bindData((UserHomeData) data);

    }

    protected void bindData(UserHomeData data) {
        haokeInfoFragment.setItems(data.haokeItems);
        UserDetail profile = data.profile;
        userInfoFragment.setData(profile, data.detail);
        // Guiders get the buttons, the divider and three tabs; other users lose these and get two
        // tabs with a collapsed app bar.
        setContentVisible(profile.isGuider());
        String name = profile.getRealName();
        // Falls back to the nickname when the real name is null or empty.
        if (TextUtils.isEmpty(name)) {
            name = profile.getNickname();
        }
        toolbarLayout.setTitle(name);
        String pic = data.detail.getAuthPhoto();
        if (!TextUtils.isEmpty(pic)) {
            ivHomePicture.setImageUrl(pic);
        } else {
            // Clearing the drawable stops a picture from an earlier bind from staying on screen
            // when this user has no auth photo.
            ivHomePicture.setImageDrawable(null);
        }
    }

    private void setContentVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        btGroup.setVisibility(visibility);
        btOrder.setVisibility(visibility);
        divider.setVisibility(visibility);
        if (!visible) {
            // Posted rather than called directly, so the collapse runs on a later turn of the UI
            // thread, after this bind finishes.
            appBarLayout.post(new CollapseAppBarRunnable(this));
        }
        Fragment[] list = visible ? new Fragment[]{haokeInfoFragment, serveDemandFragment, userInfoFragment} : new Fragment[]{serveDemandFragment, userInfoFragment};
        // A new adapter is built on every bind because the tab count can differ between users.
        // setupWithViewPager then rebuilds the tabs from the adapter's page titles.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), list));
        tabLayout.setupWithViewPager(viewPager);
        // Returns to the first tab each time the tab set is rebuilt.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void enableHomeUp() {
        // The toolbar must become the action bar before the base enables the up arrow on it.
        setSupportActionBar(toolbar);
        super.enableHomeUp();
    }

    @Override
    public void onImageLoaded(BitmapDrawable bd) {
        // Palette generation runs asynchronously and reports to PaletteColorListener.
        Palette.from(bd.getBitmap()).generate(new PaletteColorListener(this));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Guards against a refresh that comes before injectViews has created the fragment.
        if (serveDemandFragment != null) {
            serveDemandFragment.startLoading();
        }
    }

    /**
     * Parsed profile response: the user's profile, their content items and their authentication
     * status.
     */
    public static class UserHomeData {
        UserDetail profile;
        List haokeItems;
        AuthStatus detail;
    }


}

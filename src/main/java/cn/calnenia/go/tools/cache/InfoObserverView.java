/*
 * Frame layout that shows a user's or a group's name, pictures and introduction. setUserId or
 * setGroupId stores the target, registers with InfoObservable and requests the data. update keeps
 * only the broadcast matching that id and type, fills whichever child views exist, calls the
 * optional listener and unregisters. recycle undoes both the display and the registration.
 * Detaching from a window hands the view to RecyclerUtils along with whether it sat in a
 * RecyclerView.
 */
package cn.calnenia.go.tools.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.GroupInfo;
import cn.calnenia.go.model.UserProfile;
import cn.calnenia.go.tools.bitmap.Recyclable;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import cn.calnenia.go.tools.bitmap.RecyclerUtils;
import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;

import java.util.Observable;
import java.util.Observer;

public class InfoObserverView extends FrameLayout implements Recyclable, Observer {
    @ViewId(R.id.ivHeadPicture)
    private RecycleableNetCacheImageView ivHeadPicture;
    @ViewId(R.id.ivHomePicture)
    private RecycleableNetCacheImageView ivHomePicture;
    @ViewId(R.id.tvIntroduction)
    private TextView tvIntroduction;
    @ViewId(R.id.tvNickname)
    private TextView tvNickname;

    private String targetId;
    //  1 为用户，2 为群组
    private int targetType;

    /**
     * Set on each attach and passed to RecyclerUtils on detach.
     */
    private boolean inRecyclerView;
    private OnUpdateListener updateListener;

    public InfoObserverView(Context context) {
        super(context);
    }

    public InfoObserverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoObserverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InfoObserverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Unregistering here means a result arriving after recycle no longer touches this view. The
     * listener is also dropped, so a reused view does not call a previous owner.
     */
    @Override
    public void recycle() {
        if (ivHeadPicture != null) {
            ivHeadPicture.recycle();
        }
        if (ivHomePicture != null) {
            ivHomePicture.recycle();
        }
        updateListener = null;
        InfoObservable.getInstance().deleteObserver(this);
        if (tvNickname != null) {
            tvNickname.setText("");
        }
        if (tvIntroduction != null) {
            tvIntroduction.setText("");
        }
    }

    public RecycleableNetCacheImageView getIvHeadPicture() {
        return ivHeadPicture;
    }

    public RecycleableNetCacheImageView getIvHomePicture() {
        return ivHomePicture;
    }

    public String getName() {
        // Once update has run this is the loaded display or group name. It is null when the layout
        // lacks tvNickname.
        return tvNickname == null ? null : tvNickname.getText().toString();
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inRecyclerView = RecyclerUtils.isInRecyclerView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecyclerUtils.recycleIfDetached(this, inRecyclerView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are bound only after inflation. Every later use checks them for null, so a
        // layout may omit any of the four.
        ViewInjector.injectViews(this, this);
    }

    public void setGroupId(String targetId) {
        this.targetId = targetId;
        this.targetType = 2;
        // Registering before the request ensures this view is among the observers when the result
        // is broadcast later on the main thread.
        InfoObservable.getInstance().addObserver(this);
        InfoObservable.getInstance().requestGroupInfo(targetId);
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        updateListener = listener;
    }

    public void setUserId(String targetId) {
        this.targetId = targetId;
        this.targetType = 1;
        InfoObservable.getInstance().addObserver(this);
        InfoObservable.getInstance().requestUserInfo(targetId);
    }

    /**
     * Every loaded profile or group reaches every registered view, so both the id and the type are
     * checked; otherwise a user and a group with the same id string would cross. After the first
     * match the view unregisters, so later broadcasts are ignored until a new set call.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UserProfile) {
            UserProfile profile = (UserProfile) data;
            if (profile.getUserId().equals(targetId) && targetType == 1) {
                if (updateListener != null) {
                    updateListener.onUpdate(data);
                }
                if (tvNickname != null) {
                    tvNickname.setText(profile.getDisplayName());
                }

                if (ivHeadPicture != null) {
                    ivHeadPicture.setImageUrl(profile.getHeadPicture());
                }

                if (ivHomePicture != null) {
                    ivHomePicture.setImageUrl(profile.getHomePagePic());
                }

                if (tvIntroduction != null) {
                    //  设置签名
                    tvIntroduction.setText(Html.fromHtml(profile.getSignature()));
                }
                InfoObservable.getInstance().deleteObserver(this);
            }
        } else if (data instanceof GroupInfo) {
            GroupInfo groupInfo = (GroupInfo) data;
            if (groupInfo.getGroupId().equals(targetId) && targetType == 2) {
                if (updateListener != null) {
                    updateListener.onUpdate(data);
                }
                if (tvNickname != null) {
                    // Group data has no home picture, so ivHomePicture keeps whatever it showed
                    // before.
                    tvNickname.setText(groupInfo.getGroupName());
                }

                if (ivHeadPicture != null) {
                    ivHeadPicture.setImageUrl(groupInfo.getHeadPicture());
                }

                if (tvIntroduction != null) {
                    tvIntroduction.setText(groupInfo.getIntroduction());
                }
                InfoObservable.getInstance().deleteObserver(this);
            }
        }
    }

    /**
     * Receives the raw UserProfile or GroupInfo before the child views are filled.
     */
    public interface OnUpdateListener {
        void onUpdate(Object data);
    }
}

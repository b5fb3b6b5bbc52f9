/*
 * Stand-in for the RongCloud IM SDK's ConversationFragment (the chat screen's body): only the
 * members this app calls. It reads the conversation (type from the URI's last path segment,
 * targetId from its query) given to initFragment, or else from its activity's intent data, and
 * shows the other side's picture and name, asked from the providers the app set on RongIM. A tap on
 * the shown user of a private chat goes to the app's ConversationBehaviorListener.
 */
package io.rong.imkit.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d.a.net.HttpClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.InputStream;

public class ConversationFragment extends Fragment {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ImageView portraitView;
    private TextView nameView;
    /** Bumped by each load, so a slower answer for an earlier conversation is dropped. */
    private int loadSeq;

    public void initFragment(Uri uri) {
        if (uri == null) {
            return;
        }
        String type = uri.getLastPathSegment();
        conversationType = null;
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equals(type)) {
                conversationType = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");
        if (nameView != null) {
            load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        portraitView = new ImageView(inflater.getContext());
        nameView = new TextView(inflater.getContext());
        addRow(root, portraitView, nameView);
        if (targetId == null && getActivity() != null && getActivity().getIntent() != null) {
            initFragment(getActivity().getIntent().getData());
        }
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        portraitView = null;
        nameView = null;
        loadSeq++;
    }

    /** Asks the providers off the main thread, then shows the answer. */
    private void load() {
        final int seq = ++loadSeq;
        final Conversation.ConversationType type = conversationType;
        final String id = targetId;
        nameView.setText(id == null ? "" : id);
        portraitView.setImageDrawable(null);
        nameView.setOnClickListener(null);
        portraitView.setOnClickListener(null);
        if (type == null || id == null) {
            return;
        }
        new Thread("ConversationFragment-load") {
            @Override
            public void run() {
                Target target = new Target(type, id);
                MAIN.post(() -> show(seq, type, target));
            }
        }.start();
    }

    /** Adds to parent a row of the picture, then the name. */
    static void addRow(ViewGroup parent, ImageView portraitView, TextView nameView) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (48 * parent.getContext().getResources().getDisplayMetrics().density);
        row.addView(portraitView, new LinearLayout.LayoutParams(size, size));
        row.addView(nameView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The other side of a conversation, asked from the providers the app set on RongIM. Blocking. */
    static final class Target {
        String name;
        Bitmap picture;
        /** Only for a private chat. */
        UserInfo user;

        Target(Conversation.ConversationType type, String id) {
            Uri portrait = null;
            if (type == Conversation.ConversationType.PRIVATE) {
                user = RongIM.getUserInfo(id);
                if (user != null) {
                    name = user.getName();
                    portrait = user.getPortraitUri();
                }
            } else {
                Group group = RongIM.getGroupInfo(id);
                if (group != null) {
                    name = group.getName();
                    portrait = group.getPortraitUri();
                }
            }
            picture = loadPicture(portrait);
        }
    }

    private static Bitmap loadPicture(Uri uri) {
        if (uri == null || !String.valueOf(uri.getScheme()).startsWith("http")) {
            return null;
        }
        try (InputStream in = new HttpClient().openStream(uri.toString())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private void show(int seq, final Conversation.ConversationType type, Target target) {
        if (seq != loadSeq || nameView == null) {
            return;
        }
        if (target.name != null) {
            nameView.setText(target.name);
        }
        portraitView.setImageBitmap(target.picture);
        final UserInfo user = target.user;
        if (user != null) {
            View.OnClickListener click = v -> {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null && getActivity() != null) {
                    listener.onUserPortraitClick(getActivity(), type, user);
                }
            };
            nameView.setOnClickListener(click);
            portraitView.setOnClickListener(click);
        }
    }
}

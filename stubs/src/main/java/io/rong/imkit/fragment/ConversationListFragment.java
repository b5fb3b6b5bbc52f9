/*
 * Stand-in for the RongCloud IM SDK's ConversationListFragment (the conversation list screen's body):
 * one row for each conversation of the connected user (RongIM.getConversationList, latest first),
 * only those of the type its activity's intent data names in a "type" query parameter when there is
 * one. Each row shows the other side's picture and name, asked from the providers the app set on
 * RongIM; a tap opens that conversation. Loaded again each time the screen comes back.
 */
package io.rong.imkit.fragment;

import android.graphics.Bitmap;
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
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LinearLayout rows;
    /** Bumped by each load, so a slower answer of an earlier load is dropped. */
    private int loadSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView root = new ScrollView(inflater.getContext());
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rows = null;
        loadSeq++;
    }

    /** Asks the providers off the main thread, then shows the rows. */
    private void load() {
        final int seq = ++loadSeq;
        final List<Conversation> conversations = new ArrayList<>();
        Uri data = getActivity().getIntent().getData();
        String type = data == null ? null : data.getQueryParameter("type");
        if (RongIM.getInstance() != null) {
            for (Conversation c : RongIM.getInstance().getConversationList()) {
                if (type == null || c.getConversationType().getName().equals(type)) {
                    conversations.add(c);
                }
            }
        }
        new Thread("ConversationListFragment-load") {
            @Override
            public void run() {
                final List<String> names = new ArrayList<>();
                final List<Bitmap> pictures = new ArrayList<>();
                for (Conversation c : conversations) {
                    String name = null;
                    Uri portrait = null;
                    if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        UserInfo user = RongIM.getUserInfo(c.getTargetId());
                        if (user != null) {
                            name = user.getName();
                            portrait = user.getPortraitUri();
                        }
                    } else {
                        Group group = RongIM.getGroupInfo(c.getTargetId());
                        if (group != null) {
                            name = group.getName();
                            portrait = group.getPortraitUri();
                        }
                    }
                    names.add(name == null ? c.getTargetId() : name);
                    pictures.add(ConversationFragment.loadPicture(portrait));
                }
                MAIN.post(() -> show(seq, conversations, names, pictures));
            }
        }.start();
    }

    private void show(int seq, List<Conversation> conversations, List<String> names, List<Bitmap> pictures) {
        if (seq != loadSeq || rows == null) {
            return;
        }
        rows.removeAllViews();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < conversations.size(); i++) {
            final Conversation c = conversations.get(i);
            final String name = names.get(i);
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView portraitView = new ImageView(getActivity());
            portraitView.setImageBitmap(pictures.get(i));
            row.addView(portraitView, new LinearLayout.LayoutParams(size, size));
            TextView nameView = new TextView(getActivity());
            nameView.setText(name);
            row.addView(nameView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(v -> RongIM.getInstance().startConversation(
                    getActivity(), c.getConversationType(), c.getTargetId(), name));
            rows.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}

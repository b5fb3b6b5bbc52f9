/*
 * Stand-in for the RongCloud IM SDK's ConversationListFragment (the conversation list screen's body):
 * one row for each conversation of the connected user (RongIM.getConversationList, latest first),
 * only those of the type its activity's intent data names in a "type" query parameter when there is
 * one. Each row shows the other side's picture and name, asked from the providers the app set on
 * RongIM; a tap opens that conversation. Loaded again each time the screen comes back.
 */
package io.rong.imkit.fragment;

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
        for (Conversation c : RongIM.getInstance().getConversationList()) {
            if (type == null || c.getConversationType().getName().equals(type)) {
                conversations.add(c);
            }
        }
        new Thread("ConversationListFragment-load") {
            @Override
            public void run() {
                final List<ConversationFragment.Target> targets = new ArrayList<>();
                for (Conversation c : conversations) {
                    targets.add(new ConversationFragment.Target(c.getConversationType(), c.getTargetId()));
                }
                MAIN.post(() -> show(seq, conversations, targets));
            }
        }.start();
    }

    private void show(int seq, List<Conversation> conversations, List<ConversationFragment.Target> targets) {
        if (seq != loadSeq || rows == null) {
            return;
        }
        rows.removeAllViews();
        for (int i = 0; i < conversations.size(); i++) {
            final Conversation c = conversations.get(i);
            final String name = targets.get(i).name == null ? c.getTargetId() : targets.get(i).name;
            ImageView portraitView = new ImageView(getActivity());
            portraitView.setImageBitmap(targets.get(i).picture);
            TextView nameView = new TextView(getActivity());
            nameView.setText(name);
            ConversationFragment.addRow(rows, portraitView, nameView);
            rows.getChildAt(i).setOnClickListener(v -> RongIM.getInstance().startConversation(
                    getActivity(), c.getConversationType(), c.getTargetId(), name));
        }
    }
}

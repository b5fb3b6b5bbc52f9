/*
 * Binds each OrderStatus in a list to an item_order row, showing the host's user info, the status
 * text and the total price.
 */
package cn.calnenia.go.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.OrderStatus;
import cn.calnenia.go.tools.cache.InfoObserverView;
import com.d.a.adapter.ReflectiveArrayAdapter;
import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;

import java.util.List;

public class OrderListAdapter extends ReflectiveArrayAdapter {
    /**
     * Passed to the base adapter by class; its constructor injects the annotated row views from
     * the given item view.
     */
    public static class OrderListHolder implements ReflectiveArrayAdapter.ViewBinder {
        @ViewId(R.id.obsUserInfo)
        private InfoObserverView observer;

        @ViewId(R.id.textStatus)
        private TextView status;

        @ViewId(R.id.textPrice)
        private TextView price;

        public OrderListHolder(View itemView){
            ViewInjector.injectViews(this, itemView);
        }

        public void bind(OrderStatus orderStatus, int position) {
            observer.setUserId(orderStatus.getYUserId());
            status.setText(orderStatus.getStatusText());
            price.setText("总价：￥" + orderStatus.getPriceSum());
        }

        /**
         * Entry point from the base adapter; the cast requires every list item to be an
         * OrderStatus.
         */
        @Override
        public void bind(Object item, int position) {
            bind((OrderStatus) item, position);
        }
    }

    public OrderListAdapter(Context context, List orders) {
        super(context, R.layout.item_order, orders, OrderListHolder.class);
    }

}

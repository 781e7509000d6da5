/*
 * Generic RecyclerView adapter over a list supplied by the caller and held by reference, so every
 * add, remove and clear changes that same list and then calls notifyDataSetChanged. When
 * moreEnable is set, one extra footer row is appended: getItemCount adds one, getItemViewType
 * returns FOOTER_VIEW for the last position, and onCreateViewHolder inflates the footer layout for
 * it. All other rows come from the subclass's onCreateViewHolderNoraml and must be
 * BaseRecyclerViewHolder instances. On binding, each item view is tagged with its holder and given
 * the adapter as click and long-click listener, so the click handlers can recover the holder and
 * its current position from the tag.
 */
package com.norvetra.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridaza.chs.R;

import java.util.List;

/**
 * recycleview通用适配器
 *
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * The footer's view type; any types a subclass returns from getNormalViewType must not equal
     * this value, or a data row would be bound as a footer.
     */
    private static final int FOOTER_VIEW = -1;
    private static final int NORMAL_ITEM_VIEW = 0;
    protected Context context;
    private LayoutInflater inflater;
    /**
     * Not copied: it is the constructor's list, so outside changes to it only show after a notify
     * call.
     */
    private List<T> dataList;
    private IOnItemClickListener itemListener;
    private IOnItemLongClickListener itemLongListener;
    private boolean moreEnable = false;

    public static enum STATE {
        REFRESHING, LOADING, NORMAL
    }

    /**
     * Handed to the footer holder on every bind; isLoading additionally requires moreEnable.
     */
    private STATE state = STATE.NORMAL;

    /**
     * 构造方法
     *
     * @param context Context
     */
    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = list;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * 刷新列表
     *
     * @param list 数据列表
     */
    public void refreshList(List<T> list) {
        // The argument must not be the adapter's own list (for example from getDataList): clear
        // would empty it before addAll reads it, leaving the adapter empty.
        this.dataList.clear();
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    // 常用数据操作方法,其他情形请操作dataList,通过notify...()刷新列表
    public void addAll(List<T> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        dataList.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The position is an index into dataList and must be in range, or List.remove throws
        // IndexOutOfBoundsException; the footer position is not a valid data index.
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Only the first equal element is removed, because indexOf finds the first match; nothing
        // is notified when the item is absent.
        if (dataList.contains(item)) {
            int index = dataList.indexOf(item);
            dataList.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addItemClickListener(IOnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void addItemLongClickListener(IOnItemLongClickListener listener) {
        this.itemLongListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is inflated here; the subclass never sees the FOOTER_VIEW type.
        if (viewType == FOOTER_VIEW) {
            View view = inflater.inflate(R.layout.base_recycler_more, parent, false);
            return new FooterViewHolder(view);
        }
        return onCreateViewHolderNoraml(inflater, parent, viewType);
    }

    /**
     * Customize the ViewHolder by yourself
     *
     * @param inflater Inflater
     * @param parent   ViewGroup
     * @param viewType current item type
     * @return ViewHolder
     */
    public abstract BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, final ViewGroup parent, int viewType);

    public void setDataRefreshState(STATE refreshState) {
        state = refreshState;
    }

    public void setMoreEnable(boolean enable) {
        moreEnable = enable;
    }

    public boolean isMoreEnable() {
        return moreEnable;
    }

    public boolean isRefreshing() {
        return state == STATE.REFRESHING;
    }

    public boolean isLoading() {
        return isMoreEnable() && state == STATE.LOADING;
    }

    public void refreshDataList(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<T> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public T getItemByPosition(int position) {
        return dataList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from getItemViewType, so only the last row while moreEnable is set takes
        // the footer branch.
        if (holder.getItemViewType() != FOOTER_VIEW) {
            if (holder instanceof BaseRecyclerViewHolder) {
                onBindViewHolderNormal((BaseRecyclerViewHolder) holder, position);
            } else {
                // Any non-footer holder from a subclass has to extend BaseRecyclerViewHolder, or
                // binding fails at this point.
                throw new ClassCastException("ViewHolder must extends BaseRecyclerViewHolder");
            }
        } else {
            ((FooterViewHolder) holder).setView(state);
        }
    }

    @SuppressWarnings("unchecked")
    public void onBindViewHolderNormal(BaseRecyclerViewHolder holder, int position) {
        // The tag lets onClick and onLongClick find the holder from the view that was clicked.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        // Because the footer is always last, positions 0 to size minus 1 map directly onto
        // dataList indexes.
        holder.setValue(getItemByPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and moreEnable set, getItemCount is 6, position 5 returns
        // FOOTER_VIEW, and positions 0 to 4 go to getNormalViewType.
        return (position + 1 == getItemCount() && isMoreEnable()) ? FOOTER_VIEW : getNormalViewType(position);
    }

    public int getNormalViewType(int position) {
        return NORMAL_ITEM_VIEW;
    }

    @Override
    public int getItemCount() {
        // Turning moreEnable on or off changes the count, so callers need a notify call afterwards
        // for the list to update.
        return isMoreEnable() ? dataList.size() + 1 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            // getAdapterPosition gives the holder's position at click time, not at bind time, and
            // can be RecyclerView.NO_POSITION while an update is pending.
            itemListener.onItemClick(holder, holder.getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemLongListener == null) {
            // Returning false leaves the long press unconsumed, so the normal click still fires on
            // release.
            return false;
        }
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
        itemLongListener.onItemLongClick(holder, holder.getAdapterPosition());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * ITEM点击监听器.
     */
    public interface IOnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * ITEM长按监听器.
     */
    public interface IOnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * RecyclerView.ViewHolder基类.
     */
    public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {
        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 根据id查找View.
         *
         * @param id View的id
         * @param <E> 当View为该基类的子类时使用
         * @return
         */
        public final <E extends View> E findView(int id) {
            // The cast is unchecked, so asking for the wrong View subtype fails with
            // ClassCastException where the result is assigned.
            return (E) itemView.findViewById(id);
        }

        public abstract void setValue(T t);
    }

    /**
     * 脚布ViewHolder
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = (TextView) itemView.findViewById(R.id.progress_view);
        }

        public void setView(STATE refresh) {
        }

    }
}

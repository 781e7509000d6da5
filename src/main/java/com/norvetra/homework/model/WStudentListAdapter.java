/*
 * Drives an expandable list of students grouped by homework state: not submitted, waiting for a
 * score, or done. Each group is a WStudentList whose header shows a state icon, a colour, and its
 * name with a count. Each child row shows the student's avatar and nickname and, for submitted
 * work, a star rating built from the scoring template. setScoreValue updates a score in place,
 * moves a student waiting for a score into the done group, and refreshes the list.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 名称: 提交学生列表
 */
public class WStudentListAdapter extends BaseExpandableListAdapter {
    public enum StudentState { //枚举  作业的三种状态
        STATE_UN_SUMBIT, STATE_UN_SCORE, STATE_DONE;
    }

    /**
     * The groups are held by reference from the caller, so setScoreValue changes the caller's
     * lists as well.
     */
    private ArrayList<WStudentList> groupList;
    private Score score;  //评分模版
    private int starWidth;
    private LayoutInflater inflater;

    public WStudentListAdapter(Context mContext, ArrayList<WStudentList> groupList, Score score) {
        this.groupList = groupList;
        inflater = LayoutInflater.from(mContext);
        this.score = score;
        this.starWidth = Helper.dip2px(mContext, 20);
    }





    private IOnStudentClickListener mListener;

    public void setOnStuItemClickListener(IOnStudentClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Finds the first student across all groups whose work id equals workId, sets the score, and
     * ends the search at that match. Only a match found in the STATE_UN_SCORE group is moved. A
     * match in any other group is just updated, no match changes nothing, and both cases still
     * trigger a refresh. Every group must have a non-null student list, because each one is
     * iterated.
     */
    public void setScoreValue(int workId, int scoreValue) {
        WStudent scoredStu = null;
        Iterator<WStudentList> it = groupList.iterator();
        groupLoop:
        while (it.hasNext()) {
            WStudentList item = it.next();
            Iterator<WStudent> its = item.getStudentList().iterator();
            while (its.hasNext()) {
                WStudent stu = its.next();
                if (stu.getWorkId() == workId) {
                    stu.setScoreValue(scoreValue);
                    //查找没有人评分的组(暂时不支持已完成学生评分)
                    if (item.getState() == StudentState.STATE_UN_SCORE) {
                        scoredStu = stu;
                    }
                    // Leaves both loops, so a duplicate work id later in the groups is not
                    // touched.
                    break groupLoop;
                }
            }
        }
        //将已评分学生移到已完成组
        updateScoreData(scoredStu);
        notifyDataSetChanged();
    }

    /**
     * Locates the done and waiting-for-score groups; if several groups share a state, the last one
     * found is used. The move happens only when the student and both groups exist. For example, a
     * scored student leaves the waiting group and is appended to the end of the done group.
     */
    private void updateScoreData( WStudent scoreStu) {
        WStudentList unScoreGroup = null;
        WStudentList doneStateGroup = null;
        Iterator<WStudentList> it = groupList.iterator();
        while (it.hasNext()) {
            WStudentList item = it.next();
            if (item.getState() == StudentState.STATE_DONE) {
                doneStateGroup = item;
            } else if (item.getState() == StudentState.STATE_UN_SCORE) {
                unScoreGroup = item;
            }
        }
        if (scoreStu != null && unScoreGroup != null && doneStateGroup != null) {
            unScoreGroup.getStudentList().remove(scoreStu);
            doneStateGroup.getStudentList().add(scoreStu);
        }

    }


    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getStudentList().size();
    }

    @Override
    public WStudentList getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getStudentList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.w_student_info_title, parent, false);


            holder.tvTitle = (TextView) convertView.findViewById(com.eduhdsdk.R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_bg_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each state picks its own icon and title colour. A null state matches no branch and
        // leaves whatever the recycled view last showed.
        WStudentList group = getGroup(groupPosition);
        if (group.getState() == StudentState.STATE_DONE) {
            holder.iconView.setImageResource(R.drawable.mediawork_done);
            holder.tvTitle.setTextColor(Color.parseColor("#FF858585"));
        } else if (group.getState() == StudentState.STATE_UN_SCORE) {
            holder.iconView.setImageResource(R.drawable.mediawork_unscore);
            holder.tvTitle.setTextColor(Color.parseColor("#FF13ba79"));
        } else if (group.getState() == StudentState.STATE_UN_SUMBIT) {
            holder.iconView.setImageResource(R.drawable.mediawork_unsubmit);
            holder.tvTitle.setTextColor(Color.parseColor("#FFc42525"));
        }
        // The title is the state name followed by the member count; for example, a group named
        // Done with 3 students reads Done(3).
        holder.tvTitle.setText(group.getStateName() + "(" + group.getStudentList().size() + ")");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder holder ;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_student_info_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(com.eduhdsdk.R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(com.eduhdsdk.R.id.title);
            holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.study_ratingbar_view);
            holder.scoreTitleView = (TextView) convertView.findViewById(R.id.score_title_view);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Avatar and nickname come from the student's person record, which must be non-null here.
        final WStudent childInfo = groupList.get(groupPosition).getStudentList().get(childPosition);
        NorvetraImageLoader.getInstance().loadAvatarCircular(convertView.getContext(), childInfo.getPerson().getAvatar(), holder.iconView);
        holder.titleView.setText(childInfo.getPerson().getNickName());
        // A rating is shown only when the work id is above 0 and a scoring template exists.
        // Otherwise the score text is cleared and the bar hidden, so a recycled row does not keep
        // another student's stars.
        if (childInfo.getWorkId() > 0 && score != null) {
            holder.mRatingBar.setVisibility(View.VISIBLE);
            resetStar(score, childInfo.getScoreValue(), holder.mRatingBar, holder.scoreTitleView);
        } else {
            holder.scoreTitleView.setText("");
            holder.mRatingBar.setVisibility(View.GONE);
        }
        // Rebound on each call so the tap reports the student now shown in this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickStu(childInfo);
                }
            }
        });

        return convertView;
    }

    /**
     * The star count is the number of template options minus one, so a template with six options
     * gives five stars. The rating is set to value, and the label is the option text stored under
     * the key value.
     */
    private void resetStar(Score score, int value, RatingBar mRatingBar, TextView scoreTitleView) {
        if (score != null) {
            SparseArray<String> childOptions = score.getOptionValue();
            int starLength = childOptions.size() - 1;
            mRatingBar.setNumStars(starLength);
            mRatingBar.setRating(value);
            scoreTitleView.setText(childOptions.get(value));
        }
    }


    class ViewHolder {
        TextView tvTitle;
        ImageView iconView;
    }


    class ItemHolder {
        ImageView iconView;
        TextView titleView;
        RatingBar mRatingBar;
        TextView scoreTitleView;
    }

    public interface IOnStudentClickListener {
        void onClickStu(WStudent item);

    }
}

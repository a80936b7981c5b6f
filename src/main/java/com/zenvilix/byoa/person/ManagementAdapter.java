/*
 * Backs a two-level expandable list of groups and their departments. Group rows show a name and an
 * icon that follows the expanded state. Child rows show a department name and two buttons. Each
 * child button looks the department up again when clicked, asks deptIntent which screen to open by
 * checking the database for section rows, then starts that screen with the department id. The
 * adapter also answers the pinned-header queries of the owning ManagementListView, whose expanded
 * state it reads, and keeps an integer status per group for callers to set and read.
 */
package com.zenvilix.byoa.person;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list with one group per GroupDao and one child list per group, matched by index.
 * childUser.get(i) must exist for every group index i. It also supplies the pinned header text and
 * state for ManagementListView.
 */
public class ManagementAdapter extends BaseExpandableListAdapter implements ManagementListView.PersonHeaderAdapter {
    private Context context;
    private List<GroupDao> groupDep;
    private List<List<DeptDao>> childUser;
    private ManagementListView listView;
    /**
     * Status per group position, written only through setGroupClickStatus; a position that was
     * never set reads as 0.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<>();
    /**
     * Passed on unchanged as the preActivityName extra to the department screens.
     */
    private String preActivityName;

    public ManagementAdapter(Context ctx, ManagementListView managementListView, List<GroupDao> groupList,
            List<List<DeptDao>> childList, String preActivityName) {
        context = ctx;
        listView = managementListView;
        groupDep = groupList;
        childUser = childList;
        this.preActivityName = preActivityName;
    }

    @Override
    public void configurePersonHeader(View headerView, int groupPosition, int childPosition, int alpha) {
        // Only the group name is drawn, and childPosition and alpha are not used, so the header
        // looks the same whichever child row sits under it.
        TextView tv_group = (TextView) headerView.findViewById(R.id.groupto);
        GroupDao group = groupDep.get(groupPosition);
        tv_group.setText(group.getGroupName());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childUser.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions that are unique only within one group; hasStableIds returns
        // false to match.
        return (long) childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent. A recycled row is reused as it is, and only
            // its text and listeners are reset below.
            convertView = LayoutInflater.from(context).inflate(R.layout.p_child, null);
        }
        Button localButton = (Button) convertView.findViewById(R.id.child_function);

        // Child entries are read as departments through the raw list
        DeptDao _dd = (DeptDao) ((List) childUser.get(groupPosition)).get(childPosition);
        TextView tv_ChildTo = (TextView) convertView.findViewById(R.id.childto);
        tv_ChildTo.setText(_dd.getDeptName());
        // Listeners are replaced on every bind, so a recycled row never keeps the positions of the
        // department it showed before.
        localButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The department is read again from childUser at click time, using the positions
                // captured at bind time rather than the object that was displayed.
                DeptDao _dd = (DeptDao) ((List) childUser.get(groupPosition)).get(childPosition);
                Intent intent = deptIntent(v.getContext(), _dd);
                // deptID is added after deptIntent has chosen the target, so either screen
                // receives it.
                intent.putExtra("deptID", _dd.getDeptID());
                v.getContext().startActivity(intent);
            }
        });
        Button btn_Child = (Button) convertView.findViewById(R.id.child_btn);
        btn_Child.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeptDao _dd = (DeptDao) ((List) childUser.get(groupPosition)).get(childPosition);
                Intent intent = deptIntent(v.getContext(), _dd);
                intent.putExtra("deptID", _dd.getDeptID());
                // Only this button forwards preActivityName to a department without sections. The
                // other child button starts that screen with deptID alone.
                intent.putExtra("preActivityName", preActivityName);
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * A department with sections (bmks rows under it) opens PersonInDeptActivity, as
     * PersonnelManagementAct's own-department button does; any other opens PersonInDeptAct.
     */
    private Intent deptIntent(Context ctx, DeptDao dept) {
        DatabaseHelper dbh = new DatabaseHelper(ctx.getApplicationContext());
        // The set of department ids that have bmks rows is queried anew on each click. For
        // example, if it holds 7 and 9, department 9 goes to PersonInDeptActivity and department 4
        // goes to PersonInDeptAct.
        boolean hasSections = dbh.queryBmksDepId(dbh.getReadableDatabase()).contains(dept.getDeptID());
        // The helper is closed before either intent is returned, so no database stays open after
        // the click.
        dbh.close();
        if (!hasSections) {
            return new Intent(ctx, PersonInDeptAct.class);
        }
        Intent intent = new Intent(ctx, PersonInDeptActivity.class);
        // Only the sectioned screen gets the department name and preActivityName here; the intent
        // for the other screen starts with no extras.
        intent.putExtra("name", dept.getDeptName());
        intent.putExtra("preActivityName", preActivityName);
        return intent;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childUser.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupDep.get(groupPosition);
    }

    public int getGroupClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public int getGroupCount() {
        return groupDep.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.p_group_header, null);
        }
        ImageView localImageView = (ImageView) convertView.findViewById(R.id.groupIcon);
        TextView tv_group = (TextView) convertView.findViewById(R.id.groupto);
        GroupDao group = groupDep.get(groupPosition);
        tv_group.setText(group.getGroupName());
        // The icon is set on both branches because a recycled view may still carry the other
        // group's icon.
        if (isExpanded) {
            localImageView.setImageResource(R.drawable.p_btn_browser2);
        } else {
            localImageView.setImageResource(R.drawable.p_btn_browser);
        }
        return convertView;
    }

    /**
     * 获取分组状态，是否为展开，关闭，或者隐藏
     */
    @Override
    public int getPersonHeaderState(int groupPosition, int childPosition) {
        // This check comes first, so the last child of a group yields 2 even when the group is
        // collapsed, and an empty group also yields 2 for childPosition -1, since -1 equals 0 - 1.
        // With 3 children, child 2 gives 2, -1 on a collapsed group gives 0, and -1 on an expanded
        // group or child 0 or 1 gives 1.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        // A childPosition of -1 is the group row itself, as ExpandableListView uses it. The header
        // gets state 0 only when that group is also collapsed.
        if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setGroupClickStatus(int groupPosition, int status) {
        // Any earlier status for the group is overwritten. Statuses are keyed by position, so they
        // stay with a position even if the group list changes.
        groupStatusMap.put(groupPosition, status);
    }
}

/*
 * Feeds a ListView with a family tree drawn as stacked rows, where each row is one page of up to
 * 20 members of one generation. The rows sit in mData, with divider rows between pages of the same
 * generation and between generations. setFamilyMembers and addFamilyMember rebuild or edit that
 * list. Each then re-types every page row as top, middle or bottom by where it sits, and notifies
 * the list. getView turns each row into a layout through a view holder that places 10 upper and 10
 * lower member slots at pixel points. setImageResources and setPoints must be called before the
 * first member row is inflated, because the holders read those fields while they are built.
 */
package com.torterio.android.treeknow.ui.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.model.FamilyMemberGroup;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater;//容器填充器
    private Context        mContext;//应用context
    /**
     * Ordered rows of the tree as shown top to bottom: page rows carry members and a generational
     * code, while divider rows carry only a type and leave members null.
     */
    private List<FamilyMemberItem> mData;//显示的数据

    /**
     * The branch bitmaps are read at each bind, while the top, middle and bottom backgrounds are
     * read once, when a holder is built.
     */
    private Bitmap mUpperBitmap;  //上枝Bitmap
    private Bitmap mLowerBitmap;  //下枝Bitmap
    private Bitmap mTopBitmap;  //顶部容器背景Bitmap
    private Bitmap mMiddleBitmap;//中部容器背景Bitmap
    private Bitmap mBottomBitmap; //底部容器背景Bitmap
    private Bitmap mDividerBitmap; //分隔布局背景
    private Bitmap mGenDividerBitmap; //世代分隔布局背景

    /**
     * Each array is read at indexes 0 to 9 when a holder is built, so each needs at least 10
     * entries. Crown points place the top row's slots, stem points the middle rows' slots and root
     * points the bottom row's slots.
     */
    private Point[] mRootUpperPoints;  //底层上枝的结合点坐标
    private Point[] mRootLowerPoints;  //底层下枝的结合点坐标
    private Point[] mCrownUpperPoints; //顶层上枝的结合点坐标
    private Point[] mCrownLowerPoints; //顶层下枝的结合点坐标
    private Point[] mStemUpperPoints;  //主杆上枝的结合点坐标
    private Point[] mStemLowerPoints;  //主杆下枝的结合点坐标

    /**
     * The type values double as ListView view types, so they must stay within 0 to
     * getViewTypeCount() - 1, that is 0 to 4.
     */
    private final int TYPE_GEN_DIVIDER = 0; //世代分隔
    private final int TYPE_DIVIDER = 1; //分页分隔
    private final int TYPE_BOTTOM = 2; //底层条目布局的type
    private final int TYPE_MIDDLE = 3; //中间主枝条目布局的type
    private final int TYPE_TOP = 4; //顶层条目布局的type
    /**
     * Twenty members per page fills the 10 upper and the 10 lower slots of one row holder exactly.
     */
    private final int PAGE_NUM = 20;//分页的数量

    /**
     * Lets the host react when a member head is tapped. OnHeadClickedListener filters which
     * members reach it.
     */
    public interface OnFamilyMemberClickedListener { //定义点击列表项布局元素的回调接口
        void onAddFamilyMemberClicked(FamilyMember member);//点击添加人物按钮的回调
    }

    /**
     * May stay null, in which case head taps do nothing.
     */
    private OnFamilyMemberClickedListener mOnFamilyMemberClickedListener;
    /**
     * 构造器
     * @param context
     */
    public FamilyMemberAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<>();

        // The list starts with one empty bottom row, so the tree base is drawn before any data
        // arrives. Its members list is empty rather than null, which is how addFamilyMember
        // recognises it as a placeholder.
        FamilyMemberItem item = new FamilyMemberItem();
        item.type = TYPE_BOTTOM;
        item.members = new ArrayList<>();
        mData.add(item);
    }
    /**
     * 设置数据
     */
    public void setFamilyMembers(List<FamilyMemberGroup> data){
        mData.clear();

        for (int i = 0; i < data.size(); i ++) { //每一个世代
            FamilyMemberGroup group = data.get(i);

            // Example: 45 members give 2 full pages and a remainder of 5, producing page(0-19),
            // divider, page(20-39), divider, page(40-44). With exactly 40 there is no remainder,
            // so no divider follows the second page.
            int group_page_num = group.getMembers().length / PAGE_NUM; //每一世代所分页数
            int group_page_residue = group.getMembers().length % PAGE_NUM; //每一世代分页后剩余数据

            for (int j = 0; j < group_page_num; j ++) { //每一页
                FamilyMemberItem item = new FamilyMemberItem();
                item.gen_code = group.getGen_code();
                item.members = new ArrayList<>();

                for (int k = 0; k < PAGE_NUM; k ++) {
                    item.members.add(group.getMembers()[j * PAGE_NUM + k]);
                }

                mData.add(item); //加入完整的数据页

                // After the last full page, a divider is added only if a remainder page will
                // follow it. Otherwise the generation ends on this page.
                if ( j == group_page_num - 1) {

                    if (group_page_residue > 0) { //如果有剩余数据,再添加一个页分隔条，代表接下来是剩余数据
                        FamilyMemberItem divider_item = new FamilyMemberItem();
                        divider_item.type = TYPE_DIVIDER;
                        mData.add(divider_item);
                    }

                } else {
                    FamilyMemberItem divider_item = new FamilyMemberItem();
                    divider_item.type = TYPE_DIVIDER;
                    mData.add(divider_item); //加入分页条
                }
            }

            // When a group has fewer than PAGE_NUM members, the full-page loop does nothing and
            // this remainder page is the group's only row.
            if (group_page_residue > 0) { //剩余的数据以最后一页的形式加入,不再需要添加分割条，因为已经加过了
                FamilyMemberItem item = new FamilyMemberItem();
                item.gen_code = group.getGen_code();
                item.members = new ArrayList<>();

                // The remainder is the tail of the member array. For 45 members, start_pos is 45 -
                // 5 = 40.
                int start_pos = group.getMembers().length - group_page_residue;
                for (int j = 0; j < group_page_residue; j ++) {
                    item.members.add(group.getMembers()[start_pos + j]);
                }

                mData.add(item); //加入完整的数据页
            }

            // The generation divider is added even for a group with no members. Such a group then
            // contributes only a divider row.
            if (i < data.size() - 1) { //添加世代分隔条，但最后一世代不需要
                FamilyMemberItem divider_item = new FamilyMemberItem();
                divider_item.type = TYPE_GEN_DIVIDER;
                mData.add(divider_item);
            }
        }

        // A lone page keeps the bottom layout, so a one-page tree shows the base drawing rather
        // than the crown.
        if (mData.size() == 1) { //该树是一棵只有两层的树，没有中间层
            FamilyMemberItem item = mData.get(0);
            item.type = TYPE_BOTTOM;
        } else { //将TOP类型的布局显示在最上端分页中的数据，BOTTOM类型的布局显示在最下端的分页中的数据，其余的都显示中间层布局
            // Types follow index, not content: a page at index 0 gets the top layout, a page at
            // the last index the bottom layout, and every other page the middle layout. Divider
            // rows keep their own types. This pass must run after all rows are in place, since it
            // depends on the final size.
            for (int i = 0; i < mData.size(); i ++) {
                FamilyMemberItem item = mData.get(i);

                if (item.type != TYPE_DIVIDER && item.type != TYPE_GEN_DIVIDER) { //如果不是分割条
                    if (i == 0) {
                        item.type = TYPE_TOP;
                    } else if (i == mData.size() - 1) {
                        item.type = TYPE_BOTTOM;
                    } else {
                        item.type = TYPE_MIDDLE;
                    }
                }
            }
        }

        // Makes the ListView call getCount and getView again for the new rows.
        notifyDataSetChanged();
    }
    /**
     * 加入新数据
     * @param member
     */
    public void addFamilyMember(FamilyMember member) {
        int target_gen_code = -1; //加入数据的成员应加入的世代索引
        int before_gen_code = -1;

        // Only the untouched placeholder, a single row with an empty member list, is matched by
        // this test. A cleared list or a single loaded page is not.
        if (mData.size() == 1 && mData.get(0).members != null && mData.get(0).members.isEmpty()) {
            mData.get(0).gen_code = member.getGenerational_code();
        }

        // The scan stops at the first page whose code equals the member's, or at the first page
        // whose code is greater. For pages coded [1, 3] and a member coded 2, the scan stops at
        // the page coded 3 and records its index in before_gen_code.
        for (int i = 0; i < mData.size(); i ++) { //找到应加入的世代，同时标记后一个世代的position
            FamilyMemberItem item = mData.get(i);

            if (item.type == TYPE_DIVIDER || item.type == TYPE_GEN_DIVIDER) {
                continue;
            }

            // The placeholder row from the constructor or clearData takes the member's generational
            // code above, so the member joins that row instead of starting a new generation.
            if (item.gen_code == member.getGenerational_code()) { //如果当前世代为要加入的世代
                target_gen_code = i;
                break;
            } else if (item.gen_code > member.getGenerational_code()) { //如果没有找到对应的世代,但是找到了要插入的位置
                before_gen_code = i;
                break;
            }
        }
        if (target_gen_code != -1) { //如果找到了对应世代的索引

            // Only the first page of the generation is checked. A page that already holds PAGE_NUM
            // members is full, so the member goes to a new page.
            if (mData.get(target_gen_code).members.size() >= PAGE_NUM) { //超出一页新建一个分页并插入该分页数据
                FamilyMemberItem item = new FamilyMemberItem();
                item.gen_code = member.getGenerational_code();
                item.members = new ArrayList<>();
                item.members.add(member);

                // Inserting at target_gen_code puts the new one-member page in front of the
                // matched page, shifting that page down by one. The divider below goes between the
                // new page and the matched page.
                mData.add(target_gen_code, item); //直接加入新的分页数据

                FamilyMemberItem divider_item = new FamilyMemberItem();
                divider_item.type = TYPE_DIVIDER;
                // Example: a generation held in pages of 20 and 5 becomes new page(1 member),
                // divider, page(20), divider, page(5). The next member of that generation then
                // goes into the new one-member page, because it is now the first page found.
                mData.add(target_gen_code + 1, divider_item); //在新页后加入分割线

            } else { //加入已有页
                // The size check above keeps this page at or below PAGE_NUM members. Other pages
                // of the same generation are never filled from here.
                mData.get(target_gen_code).members.add(member);
            }

        } else { //如果没有找到对应世代索引，说明还没添加过此世代
            // Example: rows [gen 1 page, generation divider, gen 3 page] with a member coded 2
            // give before_gen_code = 2, so the list becomes [gen 1, divider, gen 2, divider, gen
            // 3].
            if (before_gen_code != -1) {

                FamilyMemberItem flag_item = new FamilyMemberItem();
                flag_item.gen_code = member.getGenerational_code();
                flag_item.members = new ArrayList<>();
                flag_item.members.add(member);
                mData.add(before_gen_code, flag_item); //直接加入新的分页数据

                FamilyMemberItem divider_item = new FamilyMemberItem();
                divider_item.type = TYPE_GEN_DIVIDER;
                mData.add(before_gen_code + 1, divider_item); //在新页后加入世代分割线

            } else {
                // No page has a greater code, so the new generation goes last: a generation
                // divider is appended first, then the one-member page.
                FamilyMemberItem item = new FamilyMemberItem();
                item.type = TYPE_GEN_DIVIDER;
                mData.add(item);

                FamilyMemberItem flag_item = new FamilyMemberItem();
                flag_item.gen_code = member.getGenerational_code();
                flag_item.members = new ArrayList<>();
                flag_item.members.add(member);
                mData.add(flag_item); //加入新的世代数据
            }
        }

        // The same re-typing pass as in setFamilyMembers is repeated here. An insertion can change
        // which page is first or last, so a former bottom page may now need the middle layout.
        if (mData.size() == 1) { //该树是一棵只有两层的树，没有中间层
            FamilyMemberItem item = mData.get(0);
            item.type = TYPE_BOTTOM;
        } else { //将TOP类型的布局显示在最上端分页中的数据，BOTTOM类型的布局显示在最下端的分页中的数据，其余的都显示中间层布局
            for (int i = 0; i < mData.size(); i ++) {
                FamilyMemberItem item = mData.get(i);

                if (item.type != TYPE_DIVIDER && item.type != TYPE_GEN_DIVIDER) { //如果不是分割条
                    if (i == 0) {
                        item.type = TYPE_TOP;
                    } else if (i == mData.size() - 1) {
                        item.type = TYPE_BOTTOM;
                    } else {
                        item.type = TYPE_MIDDLE;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
    /**
     * 清空数据
     */
    public void clearData(){
        mData.clear();

        FamilyMemberItem item = new FamilyMemberItem();
        item.type = TYPE_BOTTOM;
        item.members = new ArrayList<>();
        mData.add(item);

        notifyDataSetChanged();
    }
    /**
     * 设置列表项布局需要的背景图资源
     * @param upper_branch
     * @param lower_branch
     * @param top_info
     * @param middle_info
     * @param bottom_info
     * @param divider_info
     * @param gen_divider_info
     */
    public void setImageResources(Bitmap upper_branch,Bitmap lower_branch,Bitmap top_info,Bitmap middle_info,Bitmap bottom_info,Bitmap divider_info,Bitmap gen_divider_info){

        mUpperBitmap = upper_branch;
        mLowerBitmap = lower_branch ;
        mTopBitmap = top_info;
        mMiddleBitmap = middle_info;
        mBottomBitmap = bottom_info;
        mDividerBitmap = divider_info;
        mGenDividerBitmap = gen_divider_info;

    }
    /**
     * 设置列表项布局需要的节点坐标
     */
    public void setPoints(Point[] root_upper,Point[] root_lower,Point[] crown_upper,Point[] crown_lower,Point[] stem_upper, Point[] stem_lower){

        mRootUpperPoints = root_upper;
        mRootLowerPoints = root_lower;
        mCrownUpperPoints = crown_upper;
        mCrownLowerPoints = crown_lower;
        mStemUpperPoints = stem_upper;
        mStemLowerPoints = stem_lower;
    }

    @Override
    public int getViewTypeCount() {
        // One per type constant, 0 to 4, so the ListView keeps a separate recycle pool for each
        // layout.
        return 5; //列表项布局种类
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type is returned here, a recycled convertView always comes from the same
        // type's pool, which makes the tag casts in getView match.
        return mData.get(position).type;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever addFamilyMember inserts a row above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        DividerViewHolder dividerViewHolder = null;
        TopMemberViewHolder topMemberViewHolder = null;
        MiddleMemberViewHolder middleMemberViewHolder = null;
        BottomMemberViewHolder bottomMemberViewHolder = null;

        FamilyMemberItem item = mData.get(position);

        // Both divider types inflate the same layout and holder. DividerViewHolder picks the
        // bitmap by row type at bind time.
        if (view == null) { //布局为空，初始化
            switch (item.type) {
                case TYPE_DIVIDER:
                    view = mInflater.inflate(R.layout.item_family_home_divider, parent, false);
                    dividerViewHolder = new DividerViewHolder(view);
                    view.setTag(dividerViewHolder);
                    break;
                case TYPE_GEN_DIVIDER:
                    view = mInflater.inflate(R.layout.item_family_home_divider, parent, false);
                    dividerViewHolder = new DividerViewHolder(view);
                    view.setTag(dividerViewHolder);
                    break;
                case TYPE_TOP:
                    view = mInflater.inflate(R.layout.item_family_home_top, parent, false);
                    topMemberViewHolder = new TopMemberViewHolder(view);
                    view.setTag(topMemberViewHolder);
                    break;
                case TYPE_MIDDLE:
                    view = mInflater.inflate(R.layout.item_family_home_middle, parent, false);
                    middleMemberViewHolder = new MiddleMemberViewHolder(view);
                    view.setTag(middleMemberViewHolder);
                    break;
                case TYPE_BOTTOM:
                    view = mInflater.inflate(R.layout.item_family_home_bottom, parent, false);
                    bottomMemberViewHolder = new BottomMemberViewHolder(view);
                    view.setTag(bottomMemberViewHolder);
                    break;
            }
        } else { //布局不为空，加载布局
            // The cast is correct only because getItemViewType sends back views inflated for this
            // same type.
            switch (item.type) {
                case TYPE_DIVIDER:
                    dividerViewHolder = (DividerViewHolder) view.getTag();
                    break;
                case TYPE_GEN_DIVIDER:
                    dividerViewHolder = (DividerViewHolder) view.getTag();
                    break;
                case TYPE_TOP:
                    topMemberViewHolder = (TopMemberViewHolder) view.getTag();
                    break;
                case TYPE_MIDDLE:
                    middleMemberViewHolder = (MiddleMemberViewHolder) view.getTag();
                    break;
                case TYPE_BOTTOM:
                    bottomMemberViewHolder = (BottomMemberViewHolder) view.getTag();
                    break;
            }
        }

        // Binding runs on every call, fresh or recycled, so every slot's visibility, image and
        // name is reset for the current row.
        switch (item.type) { //绘制
            case TYPE_DIVIDER:
                dividerViewHolder.bindData(item, position);
                break;
            case TYPE_GEN_DIVIDER:
                dividerViewHolder.bindData(item, position);
                break;
            case TYPE_TOP:
                topMemberViewHolder.bindData(item, position);
                break;
            case TYPE_MIDDLE:
                middleMemberViewHolder.bindData(item, position);
                break;
            case TYPE_BOTTOM:
                bottomMemberViewHolder.bindData(item, position);
                break;
        }

        return  view;
    }

    /**
     * Replaces any earlier listener. Existing head listeners read the field at click time, so they
     * use the new one without rebinding.
     */
    public void setOnFamilyMemberClickedListener(OnFamilyMemberClickedListener listener) {
        mOnFamilyMemberClickedListener = listener;
    }

    //条目布局
    //顶层
    private class TopMemberViewHolder {
        FrameLayout container;//容器
        ImageView   bgView;//背景图容器

        ViewGroup[]        upperMemberViews;//上枝人员的布局容器
        RoundedImageView[] upperHeadViews;//上枝人员的头像
        TextView[]         upperNameViews;//上枝人员的姓名

        ViewGroup[]        lowerMemberViews;
        RoundedImageView[] lowerHeadViews;
        TextView[]         lowerNameViews;

        public TopMemberViewHolder(@NonNull View convertView) {
            bgView = (ImageView) convertView.findViewById(R.id.item_family_home_top_bg);
            bgView.setImageBitmap(mTopBitmap);
            container = (FrameLayout) convertView.findViewById(R.id.item_family_home_top_container);

            // Slots are built once per holder and then only shown, hidden or rebound. Building
            // them here, not in bindData, keeps recycled rows from adding views again.
            upperMemberViews = new ViewGroup[10]; //10个成员
            upperHeadViews = new RoundedImageView[10];
            upperNameViews = new TextView[10];

            for (int i = 0; i < 10; i ++) {
                upperMemberViews[i] = (ViewGroup) mInflater.inflate(R.layout.item_upper_branch_family_member, null);
                upperHeadViews[i] = (RoundedImageView) upperMemberViews[i].findViewById(R.id.item_upper_branch_family_member_head);
                upperNameViews[i] = (TextView) upperMemberViews[i].findViewById(R.id.item_upper_branch_family_member_name);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each slot is placed by its top-left margin inside the FrameLayout, so the point
                // values are pixel offsets into that container.
                layoutParams.leftMargin = mCrownUpperPoints[i].x;
                layoutParams.topMargin = mCrownUpperPoints[i].y;
                container.addView(upperMemberViews[i], layoutParams);
            }

            lowerMemberViews = new ViewGroup[10]; //10个成员
            lowerHeadViews = new RoundedImageView[10];
            lowerNameViews = new TextView[10];

            for (int i = 0; i < 10; i ++) {
                lowerMemberViews[i] = (ViewGroup) mInflater.inflate(R.layout.item_lower_branch_family_member, null);
                lowerHeadViews[i] = (RoundedImageView) lowerMemberViews[i].findViewById(R.id.item_lower_branch_family_member_head);
                lowerNameViews[i] = (TextView) lowerMemberViews[i].findViewById(R.id.item_lower_branch_family_member_name);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = mCrownLowerPoints[i].x;
                layoutParams.topMargin = mCrownLowerPoints[i].y;
                container.addView(lowerMemberViews[i], layoutParams);
            }
        }

        /**
         * 绑定数据
         * @param item
         * @param position
         */
        public void bindData(FamilyMemberItem item, int position) {
            // A null or empty members list, as on the placeholder row, hides all 20 slots.
            if (item.members == null || item.members.size() == 0) { //没有数据
                for (int i = 0; i < 10; i ++) {
                    upperMemberViews[i].setVisibility(View.GONE);
                    ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(null);
                }

                for (int i = 0; i < 10; i ++) {
                    lowerMemberViews[i].setVisibility(View.GONE);
                    ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                }

            } else {

                // With at most 10 members only the upper branch is used, so every lower slot is
                // hidden even if a recycled view showed it before.
                if(item.members.size() <= 10) { //仅需上枝

                    for (int i = 0; i < 10; i ++) {
                        if (i < item.members.size()) { //有人员数据
                            upperMemberViews[i].setVisibility(View.VISIBLE);
                            ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(mUpperBitmap);
                            FamilyMember member = item.members.get(i);
                            // Status 1 shows the member's head image URL, and any other status
                            // shows the family_none image instead.
                            if (member.getStatus() == 1) {
                                upperHeadViews[i].setImageUrl(member.getHeadimg());
                            } else {
                                upperHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                                // The default resource is set first and the URL cleared, so a
                                // recycled slot drops the previous member's photo.
                                upperHeadViews[i].setImageUrl("");
                            }
                            // A new listener is attached on each bind so the click refers to the
                            // member now in this slot, not one from an earlier binding.
                            upperHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                            // Surname and given name are joined with no separator.
                            upperNameViews[i].setText(member.getSurname() + member.getName());
                        } else { //无人员数据
                            upperMemberViews[i].setVisibility(View.GONE);
                            ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(null);
                        }
                    }

                    for (int i = 0; i < 10; i ++) { //下枝无需显示
                        lowerMemberViews[i].setVisibility(View.GONE);
                        ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                    }

                } else { //上下枝都需要

                    for (int i = 0; i < 10; i ++) { //上枝
                        upperMemberViews[i].setVisibility(View.VISIBLE);
                        ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(mUpperBitmap);
                        FamilyMember member = item.members.get(i);
                        if (member.getStatus() == 1) {
                            upperHeadViews[i].setImageUrl(member.getHeadimg());
                        } else {
                            upperHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                            upperHeadViews[i].setImageUrl("");
                        }
                        upperHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                        upperNameViews[i].setText(member.getSurname() + member.getName());
                    }

                    // Example: 13 members fill all 10 upper slots, lower slots 0 to 2 show members
                    // 10 to 12, and lower slots 3 to 9 are hidden. Because pages hold at most
                    // PAGE_NUM members, index i + 10 never passes 19.
                    for (int i = 0; i < 10; i ++) { //下枝
                        if (i + 10 < item.members.size()) { //有对应位置人员数据显示
                            lowerMemberViews[i].setVisibility(View.VISIBLE);
                            ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(mLowerBitmap);
                            FamilyMember member = item.members.get(i + 10);
                            if (member.getStatus() == 1) {
                                lowerHeadViews[i].setImageUrl(member.getHeadimg());
                            } else {
                                lowerHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                                lowerHeadViews[i].setImageUrl("");
                            }
                            lowerHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                            lowerNameViews[i].setText(member.getSurname() + member.getName());
                        } else {
                            lowerMemberViews[i].setVisibility(View.GONE);
                            ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                        }
                    }
                }
            }
        }
    }

    //中间层
    private class MiddleMemberViewHolder {
        FrameLayout container;//容器
        ImageView   bgView;//背景图容器

        ViewGroup[]        upperMemberViews;//上枝人员的布局容器
        RoundedImageView[] upperHeadViews;//上枝人员的头像
        TextView[]         upperNameViews;//上枝人员的姓名

        ViewGroup[]        lowerMemberViews;
        RoundedImageView[] lowerHeadViews;
        TextView[]         lowerNameViews;

        /**
         * Reads mStemUpperPoints and mStemLowerPoints at indexes 0 to 9, so setPoints must have
         * run first.
         */
        public MiddleMemberViewHolder(@NonNull View convertView) {
            bgView = (ImageView) convertView.findViewById(R.id.item_family_home_middle_bg);
            bgView.setImageBitmap(mMiddleBitmap);
            container = (FrameLayout) convertView.findViewById(R.id.item_family_home_middle_container);

            upperMemberViews = new ViewGroup[10]; //10个成员
            upperHeadViews = new RoundedImageView[10];
            upperNameViews = new TextView[10];

            for (int i = 0; i < 10; i ++) {
                upperMemberViews[i] = (ViewGroup) mInflater.inflate(R.layout.item_upper_branch_family_member, null);
                upperHeadViews[i] = (RoundedImageView) upperMemberViews[i].findViewById(R.id.item_upper_branch_family_member_head);
                upperNameViews[i] = (TextView) upperMemberViews[i].findViewById(R.id.item_upper_branch_family_member_name);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = mStemUpperPoints[i].x;
                layoutParams.topMargin = mStemUpperPoints[i].y;
                container.addView(upperMemberViews[i], layoutParams);
            }

            lowerMemberViews = new ViewGroup[10]; //10个成员
            lowerHeadViews = new RoundedImageView[10];
            lowerNameViews = new TextView[10];

            for (int i = 0; i < 10; i ++) {
                lowerMemberViews[i] = (ViewGroup) mInflater.inflate(R.layout.item_lower_branch_family_member, null);
                lowerHeadViews[i] = (RoundedImageView) lowerMemberViews[i].findViewById(R.id.item_lower_branch_family_member_head);
                lowerNameViews[i] = (TextView) lowerMemberViews[i].findViewById(R.id.item_lower_branch_family_member_name);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = mStemLowerPoints[i].x;
                layoutParams.topMargin = mStemLowerPoints[i].y;
                container.addView(lowerMemberViews[i], layoutParams);
            }
        }

        /**
         * 绑定数据
         * @param item
         * @param position
         */
        public void bindData(FamilyMemberItem item, int position) {
            if (item.members == null || item.members.size() == 0) { //没有数据
                for (int i = 0; i < 10; i ++) {
                    upperMemberViews[i].setVisibility(View.GONE);
                    ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(null);
                }

                for (int i = 0; i < 10; i ++) {
                    lowerMemberViews[i].setVisibility(View.GONE);
                    ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                }

            } else {

                if(item.members.size() <= 10) { //仅需上枝

                    for (int i = 0; i < 10; i ++) {
                        if (i < item.members.size()) { //有人员数据
                            upperMemberViews[i].setVisibility(View.VISIBLE);
                            ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(mUpperBitmap);
                            FamilyMember member = item.members.get(i);
                            if (member.getStatus() == 1) {
                                upperHeadViews[i].setImageUrl(member.getHeadimg());
                            } else {
                                upperHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                                upperHeadViews[i].setImageUrl("");
                            }
                            upperHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                            upperNameViews[i].setText(member.getSurname() + member.getName());
                        } else { //无人员数据
                            upperMemberViews[i].setVisibility(View.GONE);
                            ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(null);
                        }
                    }

                    for (int i = 0; i < 10; i ++) { //下枝无需显示
                        lowerMemberViews[i].setVisibility(View.GONE);
                        ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                    }

                } else { //上下枝都需要

                    for (int i = 0; i < 10; i ++) { //上枝
                        upperMemberViews[i].setVisibility(View.VISIBLE);
                        ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(mUpperBitmap);
                        FamilyMember member = item.members.get(i);
                        if (member.getStatus() == 1) {
                            upperHeadViews[i].setImageUrl(member.getHeadimg());
                        } else {
                            upperHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                            upperHeadViews[i].setImageUrl("");
                        }
                        upperHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                        upperNameViews[i].setText(member.getSurname() + member.getName());
                    }

                    for (int i = 0; i < 10; i ++) { //下枝
                        if (i + 10 < item.members.size()) { //有对应位置人员数据显示
                            lowerMemberViews[i].setVisibility(View.VISIBLE);
                            ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(mLowerBitmap);
                            FamilyMember member = item.members.get(i + 10);
                            if (member.getStatus() == 1) {
                                lowerHeadViews[i].setImageUrl(member.getHeadimg());
                            } else {
                                lowerHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                                lowerHeadViews[i].setImageUrl("");
                            }
                            lowerHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                            lowerNameViews[i].setText(member.getSurname() + member.getName());
                        } else {
                            lowerMemberViews[i].setVisibility(View.GONE);
                            ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                        }
                    }
                }
            }
        }
    }

    //底层
    private class BottomMemberViewHolder {
        FrameLayout container;//容器
        ImageView   bgView;//背景图容器

        ViewGroup[]        upperMemberViews;//上枝人员的布局容器
        RoundedImageView[] upperHeadViews;//上枝人员的头像
        TextView[]         upperNameViews;//上枝人员的姓名

        ViewGroup[]        lowerMemberViews;
        RoundedImageView[] lowerHeadViews;
        TextView[]         lowerNameViews;

        public BottomMemberViewHolder(View convertView) {
            bgView = (ImageView) convertView.findViewById(R.id.item_family_home_bottom_bg);
            bgView.setImageBitmap(mBottomBitmap);
            container = (FrameLayout) convertView.findViewById(R.id.item_family_home_bottom_container);

            upperMemberViews = new ViewGroup[10]; //10个成员
            upperHeadViews = new RoundedImageView[10];
            upperNameViews = new TextView[10];

            for (int i = 0; i < 10; i ++) {
                upperMemberViews[i] = (ViewGroup) mInflater.inflate(R.layout.item_upper_branch_family_member, null);
                upperHeadViews[i] = (RoundedImageView) upperMemberViews[i].findViewById(R.id.item_upper_branch_family_member_head);
                upperNameViews[i] = (TextView) upperMemberViews[i].findViewById(R.id.item_upper_branch_family_member_name);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = mRootUpperPoints[i].x;
                layoutParams.topMargin = mRootUpperPoints[i].y;
                container.addView(upperMemberViews[i], layoutParams);
                // Slots start hidden here. The following bindData shows only those with members,
                // so an empty tree shows the bare base.
                upperMemberViews[i].setVisibility(View.GONE);
            }

            lowerMemberViews = new ViewGroup[10]; //10个成员
            lowerHeadViews = new RoundedImageView[10];
            lowerNameViews = new TextView[10];

            for (int i = 0; i < 10; i ++) {
                lowerMemberViews[i] = (ViewGroup) mInflater.inflate(R.layout.item_lower_branch_family_member, null);
                lowerHeadViews[i] = (RoundedImageView) lowerMemberViews[i].findViewById(R.id.item_lower_branch_family_member_head);
                lowerNameViews[i] = (TextView) lowerMemberViews[i].findViewById(R.id.item_lower_branch_family_member_name);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = mRootLowerPoints[i].x;
                layoutParams.topMargin = mRootLowerPoints[i].y;
                container.addView(lowerMemberViews[i], layoutParams);
                lowerMemberViews[i].setVisibility(View.GONE);
            }
        }

        /**
         * 绑定数据
         * @param item
         * @param position
         */
        public void bindData(FamilyMemberItem item, int position) {
            if (item.members == null || item.members.size() == 0) { //没有数据
                for (int i = 0; i < 10; i ++) {
                    upperMemberViews[i].setVisibility(View.GONE);
                    ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(null);
                }

                for (int i = 0; i < 10; i ++) {
                    lowerMemberViews[i].setVisibility(View.GONE);
                    ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                }

            } else {

                if(item.members.size() <= 10) { //仅需上枝

                    for (int i = 0; i < 10; i ++) {
                        if (i < item.members.size()) { //有人员数据
                            upperMemberViews[i].setVisibility(View.VISIBLE);
                            ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(mUpperBitmap);
                            FamilyMember member = item.members.get(i);
                            if (member.getStatus() == 1) {
                                upperHeadViews[i].setImageUrl(member.getHeadimg());
                            } else {
                                upperHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                                upperHeadViews[i].setImageUrl("");
                            }
                            upperHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                            upperNameViews[i].setText(member.getSurname() + member.getName());
                        } else { //无人员数据
                            upperMemberViews[i].setVisibility(View.GONE);
                            ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(null);
                        }
                    }

                    for (int i = 0; i < 10; i ++) { //下枝无需显示
                        lowerMemberViews[i].setVisibility(View.GONE);
                        ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                    }

                } else { //上下枝都需要

                    for (int i = 0; i < 10; i ++) { //上枝
                        upperMemberViews[i].setVisibility(View.VISIBLE);
                        ((ImageView) upperMemberViews[i].getChildAt(0)).setImageBitmap(mUpperBitmap);
                        FamilyMember member = item.members.get(i);
                        if (member.getStatus() == 1) {
                            upperHeadViews[i].setImageUrl(member.getHeadimg());
                        } else {
                            upperHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                            upperHeadViews[i].setImageUrl("");
                        }
                        upperHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                        upperNameViews[i].setText(member.getSurname() + member.getName());
                    }

                    for (int i = 0; i < 10; i ++) { //下枝
                        if (i + 10 < item.members.size()) { //有对应位置人员数据显示
                            lowerMemberViews[i].setVisibility(View.VISIBLE);
                            ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(mLowerBitmap);
                            FamilyMember member = item.members.get(i + 10);
                            if (member.getStatus() == 1) {
                                lowerHeadViews[i].setImageUrl(member.getHeadimg());
                            } else {
                                lowerHeadViews[i].setDefaultImageResId(R.mipmap.family_none);
                                lowerHeadViews[i].setImageUrl("");
                            }
                            lowerHeadViews[i].setOnClickListener(new OnHeadClickedListener(member));
                            lowerNameViews[i].setText(member.getSurname() + member.getName());
                        } else {
                            lowerMemberViews[i].setVisibility(View.GONE);
                            ((ImageView) lowerMemberViews[i].getChildAt(0)).setImageBitmap(null);
                        }
                    }
                }
            }
        }
    }

    //分隔线
    private class DividerViewHolder {
        ImageView   bgView;

        public DividerViewHolder(@NonNull View convertView) {
            bgView = (ImageView) convertView.findViewById(R.id.item_family_home_divider_img);
        }

        /**
         * Rows of any other type leave the current image untouched, but getView only routes
         * divider rows here.
         */
        public void bindData(FamilyMemberItem item, int position) {
            if (item.type == TYPE_DIVIDER) {
                bgView.setImageBitmap(mDividerBitmap);
            } else if (item.type == TYPE_GEN_DIVIDER) {
                bgView.setImageBitmap(mGenDividerBitmap);
            }
        }
    }
    /**
     * 头像点击监听
     */
    private class OnHeadClickedListener implements View.OnClickListener {
        private FamilyMember member;

        public OnHeadClickedListener(FamilyMember member) {
            this.member = member;
        }

        /**
         * Only members whose status is neither 1 nor 3 reach onAddFamilyMemberClicked, and nothing
         * happens when no listener is set.
         */
        @Override
        public void onClick(View view) {
            //状态为1或3的成员不回调
            if (mOnFamilyMemberClickedListener != null && member.getStatus() != 1 && member.getStatus() != 3) {
                mOnFamilyMemberClickedListener.onAddFamilyMemberClicked(member);
            }
        }
    }

    //数据
    private class FamilyMemberItem {
        /**
         * Stays 0 on divider rows. addFamilyMember skips divider rows, so that 0 is never
         * compared.
         */
        int gen_code; //这一页所在的世代code
        /**
         * Null on divider rows and non-null on page rows, where it holds at most PAGE_NUM members.
         */
        List<FamilyMember> members; //人物数据
        /**
         * Defaults to the middle layout for new pages. Each new page row is re-typed by index in
         * the final pass of setFamilyMembers or addFamilyMember.
         */
        int type = TYPE_MIDDLE;
    }
}

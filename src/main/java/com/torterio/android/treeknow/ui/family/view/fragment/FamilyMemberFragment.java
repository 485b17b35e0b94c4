/*
 * Shows one family's members in a list drawn as a tree, and lets the signed-in user create a
 * family, claim or give up the chief and honorary chief posts, add or re-invite members, merge
 * families, leave the family and share an invite page. The host must call setFamily, setCategory,
 * setImageResources and setPoints before the view is built, because initViews reads the family and
 * category, and every adapter built later gets the same bitmaps and points. User actions go to
 * FamilyMemberPresenter, which answers through the IFamilyMemberView show callbacks. Those
 * callbacks dismiss the blocking loading dialog, update mFamily and mSelf, and refresh the views.
 * lazyLoad either starts the member fetch or, when the family id is -1, installs an empty list and
 * shows a create-family or not-joined prompt.
 */
package com.torterio.android.treeknow.ui.family.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.family.adapter.FamilyMemberAdapter;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.model.FamilyMemberGroup;
import com.torterio.android.treeknow.ui.family.presenter.FamilyMemberPresenter;
import com.torterio.android.treeknow.ui.family.view.IFamilyMemberView;
import com.torterio.android.treeknow.ui.family.view.activity.CreateFamilyMemberActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyGenealogyActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHoleActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyTaskActivity;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LoadView;
import com.torterio.android.treeknow.views.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as the presenter's view and also as the adapter's click listener, so tapping an
 * add-member cell in the list leads to onAddFamilyMemberClicked and then inviteFamilyMember.
 */
public class FamilyMemberFragment extends BaseFragment implements IFamilyMemberView, FamilyMemberAdapter.OnFamilyMemberClickedListener {

    /**
     * Kept across createView calls, so the layout, data and listeners are set up only once per
     * fragment instance.
     */
    private View mRootView;
    /**
     * A family id of -1 means there is no family. The field is set by setFamily, replaced on
     * create success and emptied with setEmpty on exit.
     */
    private Family mFamily;

    private User mUser;
    /**
     * The current user's own member record, filled by showGetFamilyMembersSuccessView or
     * showCreateFamilySuccessView. Its surname plus name becomes the share description and the
     * stored chief name.
     */
    private FamilyMember mSelf;

    /**
     * Categories 2 and 3 hide the add-member entry in initViews.
     */
    private int mCategory;
    private RoundedImageView mHonoraryChiefHeadView;
    private TextView mHonoraryChiefNameView;
    private RoundedImageView mChiefHeadView;
    private TextView mChiefNameView;

    private ListView mListView;
    private FamilyMemberAdapter mAdapter;
    private View mAddChieftainBtn;
    private View mFunctionView;
    private View mExitFamilyView;
    private LoadView mLoadView;
    private View mChieftainContainer;

    private FamilyMemberPresenter mPresenter;
    private CommonLoadingDialog mLoadingDialog;

    /**
     * The fragment never draws these bitmaps itself; it only passes them to each new
     * FamilyMemberAdapter.
     */
    private Bitmap mUpperBitmap;
    private Bitmap mLowerBitmap;
    private Bitmap mTopBitmap;
    private Bitmap mMiddleBitmap;
    private Bitmap mBottomBitmap;
    private Bitmap mDividerBitmap;
    private Bitmap mGenDividerBitmap;

    /**
     * Like the bitmaps, these point arrays are only passed on to each adapter, in root, crown,
     * stem order.
     */
    private Point[] mCrownUpperPoints;
    private Point[] mCrownLowerPoints;
    private Point[] mRootUpperPoints;
    private Point[] mRootLowerPoints;
    private Point[] mStemUpperPoints;
    private Point[] mStemLowerPoints;

    private UMShareListener mShareListener;
    /**
     * The share board lists six platforms. Choosing one builds a separate ShareAction that does
     * the actual share.
     */
    private ShareAction mShareAction;

    /**
     * Sent with the create-member activity and matched in onActivityResult to tell its result
     * apart from share SDK results.
     */
    private final int REQUEST_CREATE_FAMILY_MEMBER = 100;
    /**
     * Set by the first lazyLoad. From then on, onAttach repeats the no-family prompt whenever the
     * fragment is attached again.
     */
    private boolean isAlerted = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initialises the view. Later calls reuse the cached
        // view, keeping its state and listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_family_member, container, false);
            initData();
            initViews();
        }
        // A cached view may still belong to the old container. Android refuses to add a child that
        // already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
        return mRootView;
    }

    private void initData() {
        mUser = UserManager.getInstance(getContext()).getUser();
        // The presenter keeps this fragment as its view and reports every request's outcome
        // through the show callbacks below.
        mPresenter = new FamilyMemberPresenter(this, mActive);
        // The listener holds the fragment only through a weak reference, so each callback does
        // nothing once the fragment is gone.
        mShareListener = new CustomShareListener(this);
        // The board callback runs when a platform is picked. It reads mSelf at that moment, so the
        // board should open only after a success callback has filled mSelf.
        mShareAction = new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMWeb web = new UMWeb("http://www.share.example/app.html");
                web.setTitle(getString(R.string.app_name));
                web.setDescription(String.format(getString(R.string.family_member_share_msg), mSelf.getSurname() + mSelf.getName()));
                web.setThumb(new UMImage(getContext(), R.mipmap.ic_launcher));
                new ShareAction(getActivity()).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
            }
        });
    }

    private void initViews() {
        mHonoraryChiefHeadView = (RoundedImageView) mRootView.findViewById(R.id.fragment_family_member_honorary_chief_head);
        mHonoraryChiefHeadView.setDefaultImageResId(R.mipmap.family_none);
        mHonoraryChiefNameView = (TextView) mRootView.findViewById(R.id.fragment_family_member_honorary_chief_name);
        mChiefHeadView = (RoundedImageView) mRootView.findViewById(R.id.fragment_family_member_chief_head);
        mChiefHeadView.setDefaultImageResId(R.mipmap.family_none);
        mChiefNameView = (TextView) mRootView.findViewById(R.id.fragment_family_member_chief_name);
        // A uid of -1 means the post is empty. A head stays clickable only when the post is empty
        // or held by the current user, so the user can claim it or give it up.
        if (mFamily != null) {
            if (mFamily.getHonorary_chieftain_uid() != -1) {
                mHonoraryChiefHeadView.setImageUrl(mFamily.getHonorary_chieftain_headimg());
                mHonoraryChiefNameView.setText(mFamily.getHonorary_chieftain_name());
                if (mUser.getId() != mFamily.getHonorary_chieftain_uid()) {
                    mHonoraryChiefHeadView.setClickable(false);
                }
            }
            if (mFamily.getChieftain_uid() != -1) {
                mChiefHeadView.setImageUrl(mFamily.getChieftain_headimg());
                mChiefNameView.setText(mFamily.getChieftain_name());
                if (mUser.getId() != mFamily.getChieftain_uid()) {
                    mChiefHeadView.setClickable(false);
                }
            }
        }
        // The guard matches the clickable rule above. The first argument is true to claim an empty
        // post and false to release the user's own post. For example, honorary uid -1 gives
        // applyFamilyChief(true, true, fid).
        mHonoraryChiefHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFamily.getHonorary_chieftain_uid() != -1 && mFamily.getHonorary_chieftain_uid() != mUser.getId()) {
                    return;
                }
                mLoadingDialog.show();
                mPresenter.applyFamilyChief(mFamily.getHonorary_chieftain_uid() == -1, true, mFamily.getFid());
            }
        });
        // Same flow for the ordinary chief post. The second argument is false so the presenter and
        // showApplyFamilyChiefSuccessView handle the chief fields, not the honorary ones.
        mChiefHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFamily.getChieftain_uid() != -1 && mFamily.getChieftain_uid() != mUser.getId()) {
                    return;
                }
                mLoadingDialog.show();
                mPresenter.applyFamilyChief(mFamily.getChieftain_uid() == -1, false, mFamily.getFid());
            }
        });
        mAddChieftainBtn = mRootView.findViewById(R.id.fragment_family_member_add_chieftain);
        mFunctionView = mRootView.findViewById(R.id.fragment_family_member_functions);
        mExitFamilyView = mRootView.findViewById(R.id.fragment_family_member_exit);
        mAddChieftainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the chieftain container between VISIBLE and GONE. A container
                // that starts INVISIBLE counts as not visible, so the first tap shows it.
                boolean isVisible = mChieftainContainer.getVisibility() == View.VISIBLE;
                mChieftainContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        });
        mRootView.findViewById(R.id.fragment_family_member_genealogy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(FamilyGenealogyActivity.class);
            }
        });
        mRootView.findViewById(R.id.fragment_family_member_family_hole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(FamilyHoleActivity.class);
            }
        });
        mRootView.findViewById(R.id.fragment_family_member_family_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the task screen receives extras: the whole family, serialized under
                // "family". The genealogy and hole screens open with none.
                Bundle b = new Bundle();
                b.putSerializable("family", mFamily);
                jumpToActivity(FamilyTaskActivity.class, b);
            }
        });
        View mAddMemberView = mRootView.findViewById(R.id.fragment_family_member_add);
        if (mCategory == 2 || mCategory == 3) {
            mAddMemberView.setVisibility(View.GONE);
        } else {
            mAddMemberView.setVisibility(View.VISIBLE);
            mAddMemberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putInt("fid", mFamily.getFid());
                    // The new member comes back in onActivityResult under the "member" extra,
                    // matched by REQUEST_CREATE_FAMILY_MEMBER.
                    jumpToActivityForResult(CreateFamilyMemberActivity.class, b, REQUEST_CREATE_FAMILY_MEMBER);
                }
            });
        }
        mExitFamilyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.show();
                mPresenter.exitFamily(mFamily.getFid());
            }
        });
        mChieftainContainer = mRootView.findViewById(R.id.fragment_family_member_chieftain_container);
        mLoadView = (LoadView) mRootView.findViewById(R.id.fragment_family_member_load);
        // Retry repeats the member fetch for the current fid. The outcome lands in the
        // showGetFamilyMembers callbacks, which set the load view again.
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getFamilyMembers(mFamily.getFid());
            }
        });
        mListView = (ListView) mRootView.findViewById(R.id.fragment_family_member_list);
        mLoadingDialog = new CommonLoadingDialog(getActivity());
        // The dialog cannot be cancelled by the user. Each presenter callback that follows a
        // show() is what dismisses it.
        mLoadingDialog.setCancelable(false);
    }

    /**
     * With isTip true, OK only closes the dialog. With isTip false, OK goes on to the
     * create-family form. The close button only dismisses in both cases.
     */
    private void showAlertDialog(String title, String msg, final boolean isTip) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.dlg_family_msg, null);
        TextView titleView = (TextView) view.findViewById(R.id.dlg_family_msg_title);
        titleView.setText(title);
        view.findViewById(R.id.dlg_family_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView msgView = (TextView) view.findViewById(R.id.dlg_family_msg_content);
        msgView.setText(msg);
        view.findViewById(R.id.dlg_family_msg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // isTip is false for the father and mother categories and for create errors, so OK
                // reopens the form there. The not-joined prompt for categories 2 and 3 passes
                // true.
                if (!isTip) {
                    showCreateFamily();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void showCreateFamily() {
        View view = getLayoutInflater().inflate(R.layout.dlg_create_family_member, null);
        final TextInputLayout surnameView = (TextInputLayout) view.findViewById(R.id.dlg_create_family_member_surname);
        final TextInputLayout nameView = (TextInputLayout) view.findViewById(R.id.dlg_create_family_member_name);
        com.torterio.android.treeknow.views.AlertDialog.build(getContext()).setView(view).setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields are trimmed, so input made only of spaces, such as "  ", becomes ""
                // and is rejected as empty.
                String surname = surnameView.getEditText().getText().toString().trim();
                String name = nameView.getEditText().getText().toString().trim();
                // invalid input: show the dialog again so it can be corrected
                if (TextUtils.isEmpty(surname)) {
                    ToastUtils.showToast(getContext(), R.string.err_surname_empty);
                    ((AlertDialog) dialog).show();
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(getContext(), R.string.err_name_empty);
                    ((AlertDialog) dialog).show();
                    return;
                }
                // Uses the category of the current, still empty, family. The result arrives in the
                // showCreateFamily callbacks, which dismiss the loading dialog shown next.
                mPresenter.createFamily(surname, name, mFamily.getCategory());
                mLoadingDialog.show();
            }
        }).setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the form finishes the whole host activity, not just the dialog.
                getActivity().finish();
            }
        }).create().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs only after lazyLoad has run once and repeats its prompt when fid is still -1:
        // category 0 uses the father message, 1 the mother message, and 2 or 3 the not-joined tip.
        // Other categories show nothing.
        if (isAlerted) {
            switch (mFamily.getCategory()) {
                case 0:
                case 1:
                    if (mFamily.getFid() == -1) {
                        String msg;
                        if (mFamily.getCategory() == 0) {
                            msg = getString(R.string.err_father_family_not_exists);
                        } else {
                            msg = getString(R.string.err_mother_family_not_exists);
                        }
                        showAlertDialog(getString(R.string.create_family), msg, false);
                    }
                    break;
                case 2:
                case 3:
                    if (mFamily.getFid() == -1) {
                        showAlertDialog(getString(R.string.create_family), getString(R.string.err_not_family_joined), true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // Marks that the first prompt or fetch has happened, which enables the repeat prompt in
        // onAttach.
        isAlerted = true;
        switch (mFamily.getCategory()) {
            case 0:
            case 1:
                // With no family, an empty adapter is installed before the prompt.
                // showCreateFamilySuccessView later adds the user's own record to this adapter, so
                // it must exist by then.
                if (mFamily.getFid() == -1) {
                    mListView.setVisibility(View.VISIBLE);
                    mLoadView.setStatus(LoadView.LoadStatus.Normal);
                    mAdapter = new FamilyMemberAdapter(getContext());
                    mAdapter.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap, mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
                    mAdapter.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints, mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
                    mAdapter.setOnFamilyMemberClickedListener(this);
                    mListView.setAdapter(mAdapter);
                    String msg;
                    if (mFamily.getCategory() == 0) {
                        msg = getString(R.string.err_father_family_not_exists);
                    } else {
                        msg = getString(R.string.err_mother_family_not_exists);
                    }
                    showAlertDialog(getString(R.string.create_family), msg, false);
                } else {
                    // Members are fetched only when a real family id exists. The list and adapter
                    // are then built in showGetFamilyMembersSuccessView.
                    mPresenter.getFamilyMembers(mFamily.getFid());
                }
                break;
            case 2:
            case 3:
                // Same empty adapter as for categories 0 and 1, but the prompt is a tip whose OK
                // does not open the create form. Categories outside 0 to 3 neither fetch nor
                // prompt.
                if (mFamily.getFid() == -1) {
                    mLoadView.setStatus(LoadView.LoadStatus.Normal);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter = new FamilyMemberAdapter(getContext());
                    mAdapter.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap, mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
                    mAdapter.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints, mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
                    mAdapter.setOnFamilyMemberClickedListener(this);
                    mListView.setAdapter(mAdapter);
                    showAlertDialog(getString(R.string.create_family), getString(R.string.err_not_family_joined), true);
                } else {
                    mPresenter.getFamilyMembers(mFamily.getFid());
                }
                break;
        }
    }

    /**
     * Only stores the references. They must be set before lazyLoad or a success callback builds an
     * adapter, or that adapter gets nulls.
     */
    public void setImageResources(Bitmap upperBitmap, Bitmap lowerBitmap, Bitmap topBitmap, Bitmap middleBitmap, Bitmap bottomBitmap, Bitmap dividerBitmap, Bitmap genDividerBitmap) {
        mUpperBitmap = upperBitmap;
        mLowerBitmap = lowerBitmap;
        mTopBitmap = topBitmap;
        mMiddleBitmap = middleBitmap;
        mBottomBitmap = bottomBitmap;
        mDividerBitmap = dividerBitmap;
        mGenDividerBitmap = genDividerBitmap;
    }

    /**
     * Stored as given and passed to every adapter in the same root, crown, stem order.
     */
    public void setPoints(Point[] rootUpperPoints, Point[] rootLowerPoints, Point[] crownUpperPoints, Point[] crownLowerPoints, Point[] stemUpperPoints, Point[] stemLowerPoints) {
        mRootUpperPoints = rootUpperPoints;
        mRootLowerPoints = rootLowerPoints;
        mCrownUpperPoints = crownUpperPoints;
        mCrownLowerPoints = crownLowerPoints;
        mStemUpperPoints = stemUpperPoints;
        mStemLowerPoints = stemLowerPoints;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share board when the configuration changes.
        mShareAction.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share SDK state for this context when the fragment is destroyed.
        UMShareAPI.get(getContext()).release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK before the result-code check, so the SDK also sees
        // cancelled or failed results of its own requests.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CREATE_FAMILY_MEMBER) {
            // The created member is appended to the current adapter. A member with status 2 then
            // opens the share board, the same as inviteFamilyMember does.
            FamilyMember f = (FamilyMember) data.getSerializableExtra("member");
            mAdapter.addFamilyMember(f);
            if (f.getStatus() == 2) {
                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                mShareAction.open(config);
            }
        }
    }

    /**
     * Passes isTip false, so the user can go back to the create form with OK and retry.
     */
    @Override
    public void showCreateFamilyNetworkErrorView() {
        mLoadingDialog.dismiss();
        showAlertDialog(getString(R.string.create_family), getString(R.string.no_connection_error), false);
    }

    @Override
    public void showCreateFamilyFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        String msg;
        // Error codes 2101 and 2102 get their own strings. Any other code shows the server's
        // message.
        switch (e.getErrorCode()) {
            case 2101:
                msg = getString(R.string.create_family_duplicate);
                break;
            case 2102:
                msg = getString(R.string.create_family_phone_null);
                break;
            default:
                msg = e.getMessage();
        }
        showAlertDialog(getString(R.string.create_family), msg, false);
    }

    /**
     * The new family replaces mFamily, and a local self record is built from the entered names and
     * the user's id and head image, with status 1 and generational code 0. It is appended to the
     * empty adapter that lazyLoad installed.
     */
    @Override
    public void showCreateFamilySuccessView(Family family, String surname, String name) {
        mLoadingDialog.dismiss();
        mFamily = family;
        mSelf = new FamilyMember();
        mSelf.setUid(mUser.getId());
        mSelf.setSurname(surname);
        mSelf.setName(name);
        mSelf.setStatus(1);
        mSelf.setGenerational_code(0);
        mSelf.setHeadimg(mUser.getHeadimg());
        mAdapter.addFamilyMember(mSelf);
        mFunctionView.setVisibility(View.VISIBLE);
        mExitFamilyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGetFamilyMembersNetworkErrorView() {
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
    }

    @Override
    public void showGetFamilyMembersNoResultView() {
        mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    }

    @Override
    public void showGetFamilyMembersFailureView(BusinessException e) {
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    /**
     * Each success builds a fresh adapter, so a reload replaces the list instead of adding to it.
     * The exit entry is shown only when the current user created the family.
     */
    @Override
    public void showGetFamilyMembersSuccessView(List<FamilyMemberGroup> list, FamilyMember self) {
        mSelf = self;
        mLoadView.setStatus(LoadView.LoadStatus.Normal);
        mListView.setVisibility(View.VISIBLE);
        mFunctionView.setVisibility(View.VISIBLE);
        if (mFamily.getCreator_uid() == mUser.getId()) {
            mExitFamilyView.setVisibility(View.VISIBLE);
        }
        mAdapter = new FamilyMemberAdapter(getContext());
        mAdapter.setImageResources(mUpperBitmap, mLowerBitmap, mTopBitmap, mMiddleBitmap, mBottomBitmap, mDividerBitmap, mGenDividerBitmap);
        mAdapter.setPoints(mRootUpperPoints, mRootLowerPoints, mCrownUpperPoints, mCrownLowerPoints, mStemUpperPoints, mStemLowerPoints);
        mAdapter.setOnFamilyMemberClickedListener(this);
        mAdapter.setFamilyMembers(list);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void showApplyFamilyChiefNetworkErrorView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.no_connection_error);
    }

    @Override
    public void showApplyFamilyChiefFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), e.getMessage());
    }

    /**
     * Writes the change into mFamily as well as the views, so the head click guards in initViews
     * see the new holder. Claiming stores the user's id, image and full name; releasing puts back
     * uid -1 and null fields.
     */
    @Override
    public void showApplyFamilyChiefSuccessView(boolean isSet, boolean isHonorary) {
        mLoadingDialog.dismiss();
        if (isHonorary) {
            if (isSet) {
                mFamily.setHonorary_chieftain_uid(mUser.getId());
                mFamily.setHonorary_chieftain_headimg(mUser.getHeadimg());
                mFamily.setHonorary_chieftain_name(mSelf.getSurname() + mSelf.getName());
                mHonoraryChiefHeadView.setImageUrl(mUser.getHeadimg());
                mHonoraryChiefNameView.setText(R.string.self);
            } else {
                mFamily.setHonorary_chieftain_uid(-1);
                mFamily.setHonorary_chieftain_headimg(null);
                mFamily.setHonorary_chieftain_name(null);
                // The default resource is restored before the URL is cleared, so the head falls
                // back to the family_none image.
                mHonoraryChiefHeadView.setDefaultImageResId(R.mipmap.family_none);
                mHonoraryChiefHeadView.setImageUrl("");
                mHonoraryChiefNameView.setText("");
            }
        } else {
            if (isSet) {
                mFamily.setChieftain_uid(mUser.getId());
                mFamily.setChieftain_headimg(mUser.getHeadimg());
                mFamily.setChieftain_name(mSelf.getSurname() + mSelf.getName());
                mChiefHeadView.setImageUrl(mUser.getHeadimg());
                mChiefNameView.setText(R.string.self);
            } else {
                mFamily.setChieftain_uid(-1);
                mFamily.setChieftain_headimg(null);
                mFamily.setChieftain_name(null);
                mChiefHeadView.setDefaultImageResId(R.mipmap.family_none);
                mChiefHeadView.setImageUrl("");
                mChiefNameView.setText("");
            }
        }
    }

    @Override
    public void showExitFamilyNetworkErrorView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.no_connection_error);
    }

    @Override
    public void showExitFamilyFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), e.getMessage());
    }

    /**
     * Clears the list and the family data in place after leaving. The click handlers read mFamily
     * when tapped, so they then see the emptied family.
     */
    @Override
    public void showExitFamilySuccessView() {
        mLoadingDialog.dismiss();
        mFunctionView.setVisibility(View.GONE);
        mAdapter.clearData();
        mFamily.setEmpty();
    }

    @Override
    public void showFamilyInviteSentSuccessView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.family_invite_message_sent);
    }

    @Override
    public void showFamilyInviteSentFailureView(BusinessException e, int toUid, int to_fid) {
        mLoadingDialog.dismiss();
        // Codes 2103 and 2104 get fixed messages. Code 2111 offers a family merge with the target
        // uid and fid passed back by the presenter. Other codes show the server message.
        switch (e.getErrorCode()) {
            case 2103:
                ToastUtils.showToast(getContext(), R.string.invite_family_member_occupied);
                break;
            case 2104:
                ToastUtils.showToast(getContext(), R.string.invite_family_member_spouse_duplicate);
                break;
            case 2111:
                showMergeFamilyDialog(toUid, to_fid);
                break;
            default:
                ToastUtils.showToast(getContext(), e.getMessage());
        }
    }

    @Override
    public void showMergeFamilyNetworkErrorView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.no_connection_error);
    }

    @Override
    public void showMergeFamilySuccessView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.invite_family_msg_sent);
    }

    @Override
    public void showMergeFamilyNetworkFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), e.getMessage());
    }

    /**
     * Confirming asks the presenter to merge the current family with the target. Cancel has no
     * listener and only closes the dialog.
     */
    private void showMergeFamilyDialog(final int to_uid, final int to_fid) {
        com.torterio.android.treeknow.views.AlertDialog.build(getActivity()).setTitle(R.string.add_family_member).setMessage(R.string.invite_family_member_creator)
                .setNegativeButton(R.string.cancel_label, null)
                .setPositiveButton(R.string.merge_famliy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.sendFamilyMergeRequest(mFamily.getFid(), to_uid, to_fid);
                    }
                }).show();
    }

    /**
     * Turns share outcomes into toasts prefixed with the platform's enum name, for example WEIXIN
     * followed by the success text.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<FamilyMemberFragment> mFragment;

        private CustomShareListener(FamilyMemberFragment f) {
            mFragment = new WeakReference<>(f);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Fragment f = mFragment.get();
            if (f == null) {
                return;
            }
            // Saving to WeChat favourites is worded as a collect rather than a share. The enum
            // name string is compared so only that platform gets the collect text.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtils.showToast(f.getContext(), platform + getString(R.string.collect_success));
            } else {
                ToastUtils.showToast(f.getContext(), platform + getString(R.string.share_success));
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Fragment f = mFragment.get();
            if (f == null) {
                return;
            }
            ToastUtils.showToast(f.getContext(), platform + getString(R.string.share_failure));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Fragment f = mFragment.get();
            if (f == null) {
                return;
            }
            // For QQ and QZONE a cancel callback is shown with the success message. Every other
            // platform shows the cancel message.
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                ToastUtils.showToast(f.getContext(), R.string.share_success);
            } else {
                ToastUtils.showToast(f.getContext(), R.string.share_cancel);
            }
        }
    }

    /**
     * Asks for confirmation before re-inviting. Both buttons close the dialog, and only OK calls
     * inviteFamilyMember.
     */
    @Override
    public void onAddFamilyMemberClicked(final FamilyMember f) {
        com.torterio.android.treeknow.views.AlertDialog.build(getActivity()).setMessage(R.string.send_invite_message_again)
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inviteFamilyMember(f);
            }
        }).show();
    }

    /**
     * A member with status 2 opens the share board instead of a server call. Otherwise the loading
     * dialog blocks the screen until the invite-sent callbacks dismiss it.
     */
    private void inviteFamilyMember(FamilyMember f) {
        if (f.getStatus() == 2) {
            ShareBoardConfig config = new ShareBoardConfig();
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            mShareAction.open(config);
        } else {
            mLoadingDialog.show();
            mPresenter.resendFamilyInviteMessage(f.getFid(), f.getPhone());
        }
    }

    /**
     * Must be called before the view is created, since initViews and lazyLoad read mFamily.
     */
    public void setFamily(Family f) {
        mFamily = f;
    }

    /**
     * Must be called before the view is created. initViews reads the category only once, to decide
     * whether the add-member entry is shown.
     */
    public void setCategory(int category) {
        mCategory = category;
    }
}

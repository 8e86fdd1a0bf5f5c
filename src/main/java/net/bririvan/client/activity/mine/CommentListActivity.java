/*
 * Shows a paged comment list in a pull-to-refresh layout. With "isMe" it lists the user's own
 * comments by token; otherwise it lists a company's comments by the "companyId" extra. pageIndex,
 * isRefresh, isOne and more are shared between the pull gestures, the retry button and the
 * response callbacks. Pull-down and retry reset to page 1 and replace the list, while pull-up asks
 * for the next page and appends it. A failed request rolls pageIndex back. The first load ends by
 * flipping isOne instead of finishing a pull animation, and if it fails it shows the network error
 * panel.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.adapter.CommentListListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.CommentModel;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_commentlist)
public class CommentListActivity extends BaseFragmentActivity {
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;// 标题
	@ViewInject(R.id.refresh_view)
	public PullToRefreshLayout ptrl;// 上拉下拉控件
	@ViewInject(R.id.commentList_lv)
	private ListView contentLv;// listview数据列表

	@ViewInject(R.id.netError_ll)
	public LinearLayout netError_ll;// 网络异常
	@ViewInject(R.id.netError_refresh_btn)
	public Button refresh_btn;// 刷新

	private CommentListListViewAdapter mAdapter = null;// 适配器
	private List<CommentModel> datas = new ArrayList<CommentModel>();// 数据列表
	/**
	 * One-based. Load-more raises it before the request and failures lower it again, so a failed
	 * request for page 3 leaves it at 2.
	 */
	private int pageIndex = 1;// 当前页数
	/**
	 * Overwritten by the server's "also" value before it is ever compared; 0 turns pull-up off.
	 */
	private int more = 3;// 是否有更多

	/**
	 * Stays true until the first response or error is handled. While it is true, no pull animation
	 * is finished, because the first load was not started by a gesture.
	 */
	private boolean isOne = true;// 是否是第一次进入
	/**
	 * When true, the next non-empty page replaces datas; when false, it is appended.
	 */
	private boolean isRefresh = true;// 是否刷新
	private boolean isMe;// 是否是我，true:是，false:不是
	private Cancelable cancelable = null;// 联网请求对象
	private Dialog loadDialog = null;// 加载对话框
	private Intent intent = null;// 传值传递

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		loadDialog = CommonUtil.getLoadingDialog(CommentListActivity.this,
				getResources().getString(R.string.zhengzaijiazai_tips));
		loadDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (cancelable != null) {
							cancelable.cancel();
							cancelable = null;
						}
					}
				});

		// The own list posts the first stored user's token, or an empty token if none is stored.
		// The company list posts companyId as "id", which defaults to 0 when the extra is missing.
		RequestParams params;
		if (isMe) {
			DbUtils db = new DbUtils(CommentListActivity.this);
			UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
			String token = "";
			if (userInfo != null) {
				token = userInfo.getToken();
			}
			params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/commentList");
			params.addBodyParameter("token", token);
		} else {
			params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/commentLsit.html");
			params.addBodyParameter("id", getIntent().getIntExtra("companyId", 0) + "");
		}
		params.addBodyParameter("p", pageIndex + "");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				// Any parsed response hides the error panel, even one whose status is not 1.
				netError_ll.setVisibility(View.GONE);
				JSONObject jo = JSONObject.parseObject(result);
				if (1 == jo.getIntValue("status")) {
					JSONArray dja = jo.getJSONArray("data");
					if (dja != null && dja.size() > 0) {
						// datas is cleared only once new rows have arrived, so a load-more that
						// returns nothing leaves the list unchanged.
						if (isRefresh) {
							datas.clear();
						}
						for (int i = 0; i < dja.size(); i++) {
							JSONObject djo = dja.getJSONObject(i);
							CommentModel comment = new CommentModel();
							if (isMe) {
								comment.setCompanyImg(djo.getString("logistics_img"));
								comment.setOrderNo(djo.getString("order_sn"));
							}else{
								comment.setUserImg(djo.getString("user_img"));
								comment.setUserName(djo.getString("user_name"));
							}
							comment.setTime(djo.getString("time"));
							comment.setContent(djo.getString("content"));
							datas.add(comment);
						}
						mAdapter.update(datas);
					} else if (pageIndex == 1) {
						CommonUtil.showToast(CommentListActivity.this, jo.getString("message"));
						// A refresh that comes back empty empties the list too.
						datas.clear();
						mAdapter.update(datas);
					}
					// This only turns pull-up off. It is turned back on only by pull-down or the
					// retry button.
					more = jo.getIntValue("also");
					if (more == 0) {
						ptrl.setEnabledPullUp(false);
					}
				} else {
					CommonUtil.showAlert(CommentListActivity.this, jo.getString("message"));
					// A rejected page request undoes the increment made by onLoadMore.
					if (pageIndex > 1) {
						pageIndex--;
					}
				}
				// After the first load, the callback closes whichever gesture is pending: a
				// refresh when isRefresh is true, otherwise a load-more.
				if (isOne) {
					isOne = false;
				} else {
					if (isRefresh) {
						ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}

			@Override
			public void onStarted() {
				loadDialog.show();
			}

			@Override
			public void onFinished() {
				loadDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				CommonUtil.showToast(CommentListActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
				if (pageIndex > 1) {
					pageIndex--;
				}
				// A first-load failure shows the panel with the retry button; later failures
				// report FAIL to the pending gesture.
				if (isOne) {
					netError_ll.setVisibility(View.VISIBLE);
					isOne = false;
				} else {
					if (isRefresh) {
						ptrl.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// initView must run before the request: it sets isMe, which picks the endpoint, and
		// creates mAdapter, which the success callback updates.
		initView();
		getCommentList();
		initListener();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		isMe = getIntent().getBooleanExtra("isMe", false);
		title_name_tv.setText(R.string.pinglunliebiao);

		ptrl.setEnabledPullDown(true);
		ptrl.setEnabledPullUp(true);
		ptrl.setOnRefreshListener(new MyRefreshListener());

		initAdapter();
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The adapter gets the same datas list that the callbacks fill, along with isMe.
		mAdapter = new CommentListListViewAdapter(CommentListActivity.this,
				datas, isMe);
		contentLv.setAdapter(mAdapter);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the state the same way pull-down does: page 1, replace the list, and
				// pull-up enabled again.
				isRefresh = true;
				pageIndex = 1;
				ptrl.setEnabledPullUp(true);
				getCommentList();
			}
		});
	}

	class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			isRefresh = true;
			pageIndex = 1;
			ptrl.setEnabledPullUp(true);
			getCommentList();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			isRefresh = false;
			// For example, page 2 becomes 3 before the request; the callbacks lower it again if
			// the request fails.
			pageIndex++;
			getCommentList();
		}
	}

}

/*
 * Lists the devices bound to the current user, lets a swiped row be unbound, and keeps the list
 * and the local database in line with the server. The list is first filled from the database, then
 * refreshed from the server on the first resume and on each pull-to-refresh. Unbinding goes
 * through a confirmation dialog only when the row is the BLE device that is connected right now.
 * One ConfirmDialog is shared by the unbind and the "go bind a device" prompts, and each prompt
 * resets its text and listener before showing.
 */
package com.elbelix.smartbra.activity.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.adapter.BindDeviceAdapter;
import com.elbelix.smartbra.adapter.base.BaseRecycleAdapter;
import com.elbelix.smartbra.database.OrmSqliteHelper;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.BoundDeviceInfo;
import com.elbelix.smartbra.vo.bodys.BoundDeviceBody;
import com.loopj.android.http.RequestHandle;

public class MyDeviceActivty extends BaseTitleActivity {

	private SwipeRefreshLayout refreshLayout;
	private Resources res;
	private RecyclerView recyclerView;
	private BindDeviceAdapter bindDeviceAdapter;
	/**
	 * Holds the last device query; it also gates the automatic fetch in onResume.
	 */
	private RequestHandle handle;
	/**
	 * Created lazily and shared by both prompts, so whichever prompt was set up last owns its
	 * message and listener.
	 */
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTop(R.layout.activity_my_device);
		res = getResources();
		setTitleText(res.getString(R.string.my_devices));

		refreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.refresh_layout);
		recyclerView = (RecyclerView) this.findViewById(R.id.list);
		bindDeviceAdapter = new BindDeviceAdapter(this);
		// Cached rows for this uid fill the list at once, before any network answer.
		bindDeviceAdapter.setDatas(OrmSqliteHelper.getMyDeviceList(PreferUtils
				.getUid(mContext)));

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(bindDeviceAdapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With no network the spinner is simply turned off, so the refresh gesture never
				// hangs.
				if (!Utils.isNetworkAvailable(mContext)) {
					refreshLayout.setRefreshing(false);
				} else {
					getBindDevice();
				}
			}
		});

		bindDeviceAdapter.setItemRemoveListener(new BaseRecycleAdapter.OnItemRemoveListener() {

			@Override
			public void onRemove(int position) {
				// Guards against a remove callback arriving when the list is already empty.
				if (bindDeviceAdapter.getItemCount() == 0) {
					return;
				}
				BoundDeviceInfo boundDeviceInfo = bindDeviceAdapter
						.getItem(position);
				String lastConnectBleDevice = PreferUtils
						.getConnectedDevice(MyDeviceActivty.this);
				// The stored connected address has its colons removed before the comparison, so an
				// address written as pairs separated by colons matches a bound MAC kept without
				// them; the dialog appears only if it matches and the app reports a live BLE
				// connection.
				if (!TextUtils.isEmpty(lastConnectBleDevice)
						&& lastConnectBleDevice.replace(":", "").equals(
								boundDeviceInfo.getMac())
						&& SmartBraApp.getApp().bleConnectState) {
					showUnbindDialog(true, position, boundDeviceInfo);
				} else {
					// Any other device is unbound directly, with inUsing false, so no unbind
					// broadcast is sent for it.
					unBindDevice(false, position, boundDeviceInfo);
				}
			}
		});
	}

	private void showUnbindDialog(final boolean inUsing, final int pos,
			final BoundDeviceInfo boundDeviceInfo) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(mContext);
		}
		confirmDialog
				.setMessage(res.getString(R.string.cancel_bind_and_disconnect));
		confirmDialog.setConfirm(res.getString(R.string.cancel_bind));
		confirmDialog.setCancel(res.getString(R.string.btn_no));
		confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {

			@Override
			public void confirm() {
				unBindDevice(inUsing, pos, boundDeviceInfo);
			}

			@Override
			public void cancel() {
				// Cancelling just closes the swiped row and leaves the binding in place.
				bindDeviceAdapter.closeItem();
			}
		});
		confirmDialog.show();
	}

	private void unBindDevice(final boolean inUsing, final int pos,
			final BoundDeviceInfo boundDeviceInfo) {
		if (!Utils.isNetworkAvailable(mContext)) {
			toast(res.getString(R.string.please_check_network));
			// The swiped row is closed so the list does not stay half-open when nothing was sent.
			bindDeviceAdapter.closeItem();
			return;
		}
		// The unbind is sent for this user and the device's id.
		RequestHandle handle = ApiUtils.unbindDevice(
				PreferUtils.getUid(mContext), boundDeviceInfo.getdId(),
				new ResponseHandler<Callback>(mContext, Callback.class) {

					@Override
					public void onSuccess(Callback result) {
						// The list and local database change only after the server confirms. The
						// unbind broadcast is sent only for the device in use.
						// by the device, not the row it had when asked: an earlier unbind may have moved it
						bindDeviceAdapter.remove(new java.util.ArrayList<>(java.util.Collections.singletonList(boundDeviceInfo)));
						OrmSqliteHelper.getInstance().delete(boundDeviceInfo);
						toast(res.getString(R.string.cancel_bind_success));
						if (inUsing) {
							sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
						}
					}

					@Override
					public void onFailure(int statusCode) {
						// On failure the row, the database and the connection are left as they
						// were.
						toast(res.getString(R.string.cancel_bind_failed));
					}
				});

		// The handle is registered with the app together with this context.
		SmartBraApp.getApp().pushNetHandle(handle, mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// handle is set by every getBindDevice call and never cleared here, so this
				// automatic fetch runs only until a first query has been started; pull-to-refresh
				// is not gated this way.
				if (handle == null) {
					getBindDevice();
				}
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before the activity is torn down.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		super.onDestroy();
	}

	private void getBindDevice() {
		handle = ApiUtils.queryUserBounedDevices(new ResponseHandler<BoundDeviceBody>(
				this, BoundDeviceBody.class) {

			@Override
			public void onSuccess(BoundDeviceBody result) {
				refreshLayout.setRefreshing(false);
				// All local rows are deleted before saving, so the table ends up holding just what
				// the server returned; a null device list leaves the table empty and the adapter
				// unchanged.
				OrmSqliteHelper.getInstance()
						.deleteAll(BoundDeviceInfo.class);
				if (result.getBodys().getUsersDevices() != null) {
					if (result.getBodys().getUsersDevices().size() > 0) {
						OrmSqliteHelper.getInstance().save(
								result.getBodys().getUsersDevices());
					} else {
						// An empty, non-null list, for example zero devices, saves nothing and
						// offers to go bind one.
						showForwardbindDialog();
					}
					bindDeviceAdapter.setDatas(result.getBodys()
							.getUsersDevices());
				}
			}

			@Override
			public void onFailure(int statusCode) {
				refreshLayout.setRefreshing(false);
			}
		});
		SmartBraApp.getApp().pushNetHandle(handle, this);
	}

	private void showForwardbindDialog() {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(mContext);
		}
		confirmDialog
				.setMessage(res.getString(R.string.forward_bind_device));
		confirmDialog.setConfirm(res.getString(R.string.btn_yes));
		confirmDialog.setCancel(res.getString(R.string.btn_no));
		confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {

			@Override
			public void confirm() {
				// The activity finishes and then broadcasts a request to switch to tab 0 with the
				// scan-dialog flag set.
				finish();
				Intent intent = new Intent("com.smrtbr.broadcast.ACTION_SWITCH_TAB");
				intent.putExtra("com.smrtbr.action.extra.KEY_TAB_POSITION", 0);
				intent.putExtra("com.smrtbr.action.extra.KEY_NEED_SCANDIALOG", true);
				sendBroadcast(intent);
			}

			@Override
			public void cancel() {
			}
		});
		confirmDialog.show();
	}

}

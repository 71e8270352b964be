/*
 * Shows the signed-in user's orders as a paged list and lets each row renew the order, open or
 * close its door, or open its detail screen. Pages come from getJSON; the callback turns each
 * returned map into an Order and wires that order's click listeners. It then adds the rows on the
 * main thread and sends message 0 so uiHander refreshes the list and shows the load-more footer.
 * Renewal passes through the held order field: the row's listener stores it, the end-time dialog
 * sets endDateTime, and doReOrder posts both, with the reply shown through message 2.
 */
package com.dornelix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.Order;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.JSONCallback;
import com.dornelix.widgets.CustomAdapter;
import com.dornelix.widgets.DateTimeDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class OrderActivity extends BaseActivity {
	/**
	 * Id of the managed end-time dialog shared by showDialog, removeDialog and onCreateDialog.
	 */
	private static final int END_TIME_DIALOG = 1;
	ListView listview = null;
	CustomAdapter<Order> orderAdapter = null;
	Button moreButton = null;

	/**
	 * End time picked in the dialog; cleared before each renewal so doReOrder only runs with a
	 * value set by onDateSet.
	 */
	Date endDateTime = null;
	/**
	 * Order whose row last asked to renew or work its door; onCreateDialog and doReOrder read it.
	 */
	Order order = null;

	/**
	 * Next page index: the first fetch takes 0 and leaves it at 1, and each load-more press takes
	 * the current value, then advances it.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		setNavigateBar("订单");
		setTitle("我的订单");
		setTitleRight("刷新", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		orderAdapter = new CustomAdapter<Order>(this, R.layout.item_order);
		listview.setCacheColorHint(Color.TRANSPARENT);

		// The button sits in a footer wrapper and starts hidden; message 0 reveals it.
		LinearLayout layout = new LinearLayout(this);
		moreButton = new Button(this);
		moreButton.setBackgroundResource(R.drawable.bigbutton_selector);
		moreButton.setText("点击加载更多");
		moreButton.setTextColor(Color.WHITE);
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getOrderPage(currentPage++);
			}
		});
		moreButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams lllparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lllparams.setMargins(10, 5, 10, 5);
		layout.addView(moreButton, lllparams);
		listview.addFooterView(layout);

		listview.setAdapter(orderAdapter);

		getOrderPage(currentPage++);

		setLoading(false);
	}

	/**
	 * Sends the page index and user id. A null reply or one without a list only shows a toast, and
	 * so does an empty list; in both cases the adapter is left as it was.
	 */
	private void getOrderPage(int page) {
		Map params = new HashMap();
		params.put("index", page);
		params.put("uid", loginid);
		getJSON("/app/v1/orders{suffix}", params, new JSONCallback() {
			@SuppressWarnings("rawtypes")
			public void execute(Map result) {
				if (result == null || result.get("list") == null) {
					EvnetApplication.ShowToast("无法获取数据，请稍候再试");
				} else {
					List<Map> datas = (List<Map>) result.get("list");
					if (datas.size() == 0) {
						EvnetApplication.ShowToast("当前已经没有数据了");
					} else {
						List<Order> orders = new ArrayList<Order>();
						for (Map map : datas) {
							// Each row gets its own listeners, closed over this order, before it
							// reaches the adapter.
							Order order = AppHelper.convertMapToObject(map, Order.class);
							setOrderOnClickListener(order);
							orders.add(order);
						}
						if (orders.isEmpty()) {
							uiHander.sendEmptyMessage(1);
						} else {
							// The rows change on the main thread, just before message 0 tells the list.
							runOnUiThread(new Runnable() {
								public void run() {
									orderAdapter.addDatas(orders);
								}
							});
							uiHander.sendEmptyMessage(0);
						}
					}
				}
			}
		});
	}

	/**
	 * The renew and door listeners accept only statuses 0 and 1 and toast for any other. The door
	 * listeners also refuse while the start is more than ten minutes ahead, e.g. a 14:00 start is
	 * refused at 13:45 (15 minutes) and allowed at 13:52 (8 minutes).
	 */
	private void setOrderOnClickListener(final Order order) {

		order.setReOrder(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.orderStatus != 0 && order.orderStatus != 1) {
					EvnetApplication.ShowToast("当前订单不能续订\n只有\"已预订\"或\"正在执行\"的订单才能预订");
					return;
				}

				// Clears the earlier pick and rebuilds the dialog so its proposal comes from this
				// order's finish.
				endDateTime = null;
				OrderActivity.this.order = order;
				removeDialog(END_TIME_DIALOG);
				showDialog(END_TIME_DIALOG);
			}
		});

		order.setClicker(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row click hands the whole order to ControlActivity as an extra.
				Intent intent = new Intent(OrderActivity.this, ControlActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		});

		order.setOpenDoor(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.orderStatus != 0 && order.orderStatus != 1) {
					EvnetApplication.ShowToast("当前订单不能开门\n只有\"已预订\"或\"正在执行\"的订单才能开门");
					return;
				}

				if (order.start.getTime() - new Date().getTime() > 10 * 60 * 1000) {
					EvnetApplication.ShowToast("订单只能在订单开始时间前10分钟\n到订单结束时间之内开门");
					return;
				}

				OrderActivity.this.order = order;
				openDoor(order.id);
			}
		});

		order.setCloseDoor(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.orderStatus != 0 && order.orderStatus != 1) {
					EvnetApplication.ShowToast("当前订单不能关门\n只有\"已预订\"或\"正在执行\"的订单才能关门");
					return;
				}

				if (order.start.getTime() - new Date().getTime() > 10 * 60 * 1000) {
					EvnetApplication.ShowToast("订单只能在订单开始时间前10分钟\n到订单结束时间之内关门");
					return;
				}

				OrderActivity.this.order = order;
				closeDoor(order.id);
			}
		});
	}

	protected Dialog onCreateDialog(int id) {
		DateTimeDialog dialog = null;
		switch (id) {
			case END_TIME_DIALOG:

				// 续订 removes the managed dialog first, so it is built anew for the held order.
				// The proposed end time is its finish plus 20 minutes, e.g. 18:00 gives 18:20.
				dialog = new DateTimeDialog(this, "请选择结束时间", new DateTimeDialog.OnDateTimeSetListener() {
					public void onDateSet(Date date) {
						endDateTime = date;
						doReOrder();
					}
				}, new Date(order.finish.getTime() + 20 * 60 * 1000), 10, true);
				break;
		}
		return dialog;
	}

	/**
	 * Posts the held order id, the user id, the end time in epoch milliseconds, and an MD5 of the
	 * order id, user id and getKey() joined as text. For example, id 42 and user 7 hash "427"
	 * followed by the key. The raw reply goes to uiHander as message 2.
	 */
	protected void doReOrder() {
		Map params = new HashMap();
		params.put("id", order.id);
		params.put("uid", loginid);
		params.put("end", endDateTime.getTime());
		params.put("keyword", AppHelper.md5(order.id + "" + loginid + getKey()));
		getJSON("/app/v1/order/reorder{suffix}", params, new JSONCallback() {
			@SuppressWarnings("rawtypes")
			@Override
			public void execute(Map result) {
				Message message = new Message();
				message.obj = result;
				message.what = 2;
				uiHander.sendMessage(message);
			}
		});
	}

	/**
	 * Open and close send the same request and differ only in type, 0 here and 1 in closeDoor; the
	 * reply's tips, or a connection-failure text for a null reply, is shown as a toast.
	 */
	protected void openDoor(Long oid) {
		Map params = new HashMap();
		params.put("uid", loginid);
		params.put("oid", oid);
		params.put("type", 0);
		getJSON("/app/v1/remote{suffix}", params, new JSONCallback() {
			@SuppressWarnings("rawtypes")
			@Override
			public void execute(Map result) {
				EvnetApplication.ShowToast(result == null ? "无法连接服务器，请稍候再试" : (String)result.get("tips"));
			}
		});
	}

	protected void closeDoor(Long oid) {
		Map params = new HashMap();
		params.put("uid", loginid);
		params.put("oid", oid);
		params.put("type", 1);
		getJSON("/app/v1/remote{suffix}", params, new JSONCallback() {
			@SuppressWarnings("rawtypes")
			@Override
			public void execute(Map result) {
				EvnetApplication.ShowToast(result == null ? "无法连接服务器，请稍候再试" : (String)result.get("tips"));
			}
		});
	}


	/**
	 * Runs updates on the main thread: 0 refreshes the list and shows the load-more button, 1
	 * shows the no-data view, and 2 opens the renewal result dialog with the reply map.
	 */
	Handler uiHander = new Handler() {
		@SuppressWarnings("rawtypes")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					orderAdapter.notifyDataSetChanged();
					moreButton.setVisibility(View.VISIBLE);
					break;
				case 1:
					setNoData();
					break;
				case 2:
					submitDialog((Map)msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog can't be dismissed by back or an outside touch, so the user must press a button,
	 * and both buttons reload the list.
	 */
	protected void submitDialog(Map result) {
		String body = result==null?"无法连接服务器，请稍候再试":(String)result.get("tips");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(body);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reload();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reload();
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * Empties the rows, fetches page 0 and sets currentPage to 1 so the next load-more asks for
	 * page 1. Message 0 is sent at once, so the button shows before that page arrives.
	 */
	protected void reload() {
		orderAdapter.clear();
		orderAdapter.notifyDataSetChanged();
		currentPage = 1;
		getOrderPage(0);
		uiHander.sendEmptyMessage(0);
	}

}

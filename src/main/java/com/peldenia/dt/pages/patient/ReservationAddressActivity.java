/*
 * Lets the user pick a reservation address from a list and returns the chosen address text and rid
 * to the caller. The list first comes from the local DAO and is then replaced by the server's
 * "reserveaddrlist" response, which is also saved through the DAO. Tapping a row returns that
 * address. Long-pressing a row asks for confirmation, deletes the address on the server, then
 * deletes it locally and reloads from the DAO. The toolbar adds a new address, which is returned
 * to the caller at once. Each row's edit icon opens an editor, and a successful edit triggers a
 * reload from the DAO.
 */
package com.peldenia.dt.pages.patient;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.db.ReservationDao;
import com.peldenia.dt.entities.ReservationAddress;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地址
 * 
 */
public class ReservationAddressActivity extends BaseActionBarActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	private AddressAdapter adapter;
	/**
	 * Shared by the adapter and every handler; it is replaced wholesale by loadLocalData or a
	 * server response, and while it is null the adapter reports zero rows.
	 */
	private List<ReservationAddress> addressList;
	private ReservationDao reservationDao;

	private static final int REQUEST_EDIT_ADDRESS = 3001;
	private static final int REQUEST_ADD_ADDRESS = 3002;

	/**
	 * The rid passed by the caller; the row with the same rid shows its check image.
	 */
	private String selectRid;

	@Override
	protected View setMyContentView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.reservation_address_activity, null);
		return view;
	}

	@Override
	protected void initView() {
		super.initView();
		setMyActionBarTitle("选择预约地点");
		setMyImageViewRight(R.drawable.add_image);

		listView = (ListView) findViewById(R.id.appointment_address_listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new AddressAdapter();
		listView.setAdapter(adapter);

		reservationDao = new ReservationDao(this);
		selectRid = getIntent().getStringExtra("rid");

		// Local data is loaded before the network call, so stored addresses show while the request
		// is running.
		loadLocalData();
		obtainAddressData();
	}

	@Override
	public void clickMyRightView() {
		super.clickMyRightView();
		// 新增地址
		Intent intent = new Intent(this, ReservationAddressEditActivity.class);
		startActivityForResult(intent, REQUEST_ADD_ADDRESS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_EDIT_ADDRESS:
					// After an edit, the list is reloaded from the DAO only, not from the server.
					loadLocalData();
					break;
				case REQUEST_ADD_ADDRESS:
					// A newly added address is returned straight to the caller, skipping selection
					// from the list.
					String rid = data.getStringExtra("rid");
					String addr = data.getStringExtra("address");
					// The launching intent is reused as the result intent, with address and rid
					// written onto it.
					Intent i = getIntent().putExtra("address", addr)
							.putExtra("rid", rid);
					setResult(RESULT_OK, i);
					finish();
					break;
			}
		}
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// The row position indexes addressList directly, matching getItemId, which returns the
		// position.
		ReservationAddress address = addressList.get(position);
		Intent i = getIntent().putExtra("address", address.getReserveaddr())
				.putExtra("rid", address.getRid());
		setResult(RESULT_OK, i);
		finish();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {		
		final ReservationAddress address = addressList.get(position);
		
		showPromptDialog("确认删除？", "确认删除该地址吗？", new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				hidePromptDialog();
				deleteAddressData(address.getRid());
			}
		}, new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				hidePromptDialog();
			}
		});
		
		// Returning true consumes the long press, so onItemClick does not also fire and close the
		// screen.
		return true;
	}

	private void obtainAddressData() {
		String url = Config.getServerUrlPrefix()
				+ "app/v1/reserve";
		Type type = new TypeToken<List<ReservationAddress>>() {
		}.getType();
		httpPost(url, "reserveaddrlist", null, type,
				new HttpResponseHandler<ResponseParams<List<ReservationAddress>>>() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingView();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingView();
					}

					@Override
					public void onFailure(VolleyError error) {
						super.onFailure(error);
					}

					@Override
					public void onSuccess(String retcode,
										  ResponseParams<List<ReservationAddress>> responseParams) {
						super.onSuccess(retcode, responseParams);

						if ("000".equals(retcode)) {
							List<ReservationAddress> addressList = responseParams
									.getObj();
							// The server list is stored through the DAO before it is shown, so
							// later loadLocalData calls read this data.
							reservationDao.addReservationAddress(addressList);
							ReservationAddressActivity.this.addressList = addressList;
							adapter.notifyDataSetChanged();
						} else {
							showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	/**
	 * Deletes on the server first; the local delete and reload happen only when retcode is "000",
	 * so on a failure the row stays.
	 */
	private void deleteAddressData(final String rid){
		Map<String,String> data = new HashMap<>();
		data.put("rid",rid);
		
		String url = Config.getServerUrlPrefix()
				+ "app/v1/reserve";
		Type type = new TypeToken<List<ReservationAddress>>() {
		}.getType();
		httpPost(url, "removereserveaddr", data, type,new HttpResponseHandler<ResponseParams<List<ReservationAddress>>>() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingView();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingView();
			}

			@Override
			public void onFailure(VolleyError error) {
				super.onFailure(error);
			}

			@Override
			public void onSuccess(String retcode,
					ResponseParams<List<ReservationAddress>> responseParams) {
				super.onSuccess(retcode, responseParams);

				if ("000".equals(retcode)) {
					reservationDao.deleteReservationAddress(rid);
					loadLocalData();
				} else {
					showToast(responseParams.getMsg(), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	private void loadLocalData(){		
		addressList = reservationDao.getReservationAddresses();
		adapter.notifyDataSetChanged();
	}

	private class AddressAdapter extends BaseAdapter {
		
		/**
		 * ListView requires view types in the range 0 to getViewTypeCount() minus 1, so these
		 * values must stay 0 and 1 while the count is 2.
		 */
		private final static int ITEM_TYPE_NORMAL = 1;
		private final static int ITEM_TYPE_DEFAULT = 0;

		@Override
		public int getCount() {
			return addressList != null ? addressList.size() : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			ReservationAddress address = addressList.get(position);

			// Rows whose isDefault is 1 get the default layout and all others get the normal one.
			return address.getIsDefault() == 1 ? ITEM_TYPE_DEFAULT : ITEM_TYPE_NORMAL;
		}
		
		@Override
		public Object getItem(int position) {
			return addressList != null ? addressList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int itemType = getItemViewType(position);
			
			ViewHolder holder = null;
			
			// Inflates and looks up the child views only when no recycled view exists; ListView
			// recycles per view type, so a reused view's tag holds a holder for the same layout.
			if (convertView == null) {
				switch (itemType) {
				case ITEM_TYPE_DEFAULT:
					convertView = LayoutInflater.from(ReservationAddressActivity.this).inflate(R.layout.reservation_addr_item_defualt, null);
					holder = new ViewHolder();
					holder.selectImg = (ImageView) convertView.findViewById(R.id.address_item_check_img);
					// Looked up only in the default layout, so defaultImg stays null in holders of
					// normal rows.
					holder.defaultImg = (TextView) convertView.findViewById(R.id.address_item_default_img);
					holder.editImg = (ImageView) convertView.findViewById(R.id.address_item_edit_img);
					holder.addressTv = (TextView) convertView.findViewById(R.id.address_item_address_tv);
					holder.divider = convertView.findViewById(R.id.reservation_item_default_divider);
					break;
				case ITEM_TYPE_NORMAL:
					convertView = LayoutInflater.from(ReservationAddressActivity.this).inflate(R.layout.reservation_addr_item_normal, null);
					holder = new ViewHolder();
					holder.selectImg = (ImageView) convertView.findViewById(R.id.address_item_check_img);
					holder.editImg = (ImageView) convertView.findViewById(R.id.address_item_edit_img);
					holder.addressTv = (TextView) convertView.findViewById(R.id.address_item_address_tv);
					holder.divider = convertView.findViewById(R.id.reservation_item_divider);
					break;
				default:
					break;
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ReservationAddress address = addressList.get(position);
			
			// The listener is rebound on every call, so a recycled row edits the address now at
			// this position.
			holder.editImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Intent i = new Intent(ReservationAddressActivity.this, ReservationAddressEditActivity.class);
					i.putExtra("intent_address", address);
					startActivityForResult(i, REQUEST_EDIT_ADDRESS);
				}
			});
			
			if (address.getRid().equals(selectRid)) {
				holder.selectImg.setVisibility(View.VISIBLE);
			} else {
				holder.selectImg.setVisibility(View.INVISIBLE);
			}
			
			holder.addressTv.setText(address.getReserveaddr());
			
			// Hides the divider under the last row only; every other row shows it again, since
			// recycled views may have it hidden.
			if (position == getCount() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		private class ViewHolder{
			public ImageView selectImg;
			public TextView defaultImg;
			public ImageView editImg;
			public TextView addressTv;
			public View divider;
		}
	}
}

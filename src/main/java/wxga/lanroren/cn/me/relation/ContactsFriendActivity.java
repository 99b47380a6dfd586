/*
 * Finds which of the phone's contacts are known to the server and lets the user follow them. After
 * the user confirms an alert, a background task reads the contacts and keeps those with a usable
 * phone number, each tagged with the 16-byte MD5 of the formatted number. Back on the UI thread
 * all of them are listed, and their codes are joined, Base64 encoded and sent with method 3136.
 * The server answers with the codes that match, and every other contact is removed from the list.
 * Selected contacts' names and codes are then sent with method 3137; on success the screen returns
 * RESULT_OK with IsRefresh=1 and closes.
 */
package wxga.lanroren.cn.me.relation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.ContactsFriendAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.model.ContactItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class ContactsFriendActivity extends BaseActivity {
	private TextView titleView, noDataView;
	/**
	 * List shown by the adapter. It is filled with every phone contact, then cut down to the
	 * server's matches, and it carries each row's selection flag.
	 */
	private List<ContactItem> contactItems;
	/** The phone's contacts, read off the main thread and handed to the list on it. */
	private List<ContactItem> phoneContacts;
	private ContactsFriendAdapter adapter;
	/**
	 * selectAllButton's tag holds its state: "0" means the next click selects all, and "1" means
	 * it clears all.
	 */
	private Button addFriendButton, selectAllButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactsfriend);
		if (StatusBarUtil.getSysType(this) != 0) {
			StatusBarUtil.transparencyBar(ContactsFriendActivity.this, findViewById(R.id.relTitleLay), true);
		}
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Friend_Contact);
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
		ListView listView = (ListView) findViewById(R.id.lvContacts);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag is cast to the adapter's ViewHolder so its checkbox can be toggled
				// directly.
				ContactsFriendAdapter.ViewHolder holder = (ContactsFriendAdapter.ViewHolder) view.getTag();
				ContactItem item = (ContactItem) parent.getItemAtPosition(position);
				// The checkbox state is copied into the item, because updateAddButton and
				// submitAttention read the items' flags, not the views.
				holder.cbSelItem.toggle();
				if (holder.cbSelItem.isChecked())
					item.setSELECT(true);
				else
					item.setSELECT(false);
				updateAddButton();
			}
		});
		contactItems = new ArrayList<ContactItem>();
		adapter = new ContactsFriendAdapter(ContactsFriendActivity.this, contactItems);
		listView.setAdapter(adapter);
		noDataView = (TextView) findViewById(R.id.noData);
		listView.setEmptyView(noDataView);
		noDataView.setVisibility(View.GONE);
		addFriendButton = (Button) findViewById(R.id.btnAddFriend);
		addFriendButton.setOnClickListener(clickListener);
		// The list is still empty here, so the count starts at 0.
		addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "("
				+ String.valueOf(contactItems.size()) + ")");
		selectAllButton = (Button) findViewById(R.id.btnSelect);
		selectAllButton.setTag("0");
		selectAllButton.setOnClickListener(clickListener);
		// Contacts are read only after the positive button; the negative button closes the screen
		// without reading them.
		DialogUtil.showAlertDialog(ContactsFriendActivity.this, R.mipmap.ic_launcher, getResources().getString(
				R.string.app_name),
				getResources().getString(R.string.Contact_Info), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						new CodeBuildTask().execute("");
					}

					@Override
					public void onNegativeClick() {
						finish();
					}
				});
	}

	/**
	 * Reads and hashes contacts off the main thread, then updates the list and starts the server
	 * match on the main thread.
	 */
	private class CodeBuildTask extends AsyncTask<String, Void, byte[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showProgressDialog(ContactsFriendActivity.this, R.anim.progress_circular, getResources()
					.getString(R.string.Dealing));
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			onCodesBuilt(bytes);
		}

		@Override
		protected byte[] doInBackground(String... params) {
			return buildCodeBytes(params);
		}

		protected byte[] buildCodeBytes(String... params) {
			loadContacts();
			// Stays null when no contact has a usable number, and matchContactsOnServer then sends
			// no request.
			byte[] bytes = null;
			if (phoneContacts.size() > 0) {
				// Each MD5 takes 16 bytes, and contact i fills bytes i*16 to i*16+15. For example,
				// 3 contacts give 48 bytes with the third code at offset 32.
				bytes = new byte[phoneContacts.size() * 16];
				for (int i = 0; i < phoneContacts.size(); i++) {
					byte[] b = phoneContacts.get(i).getPCODE();
					System.arraycopy(b, 0, bytes, i * b.length, b.length);
				}
			}
			return bytes;
		}

		protected void onCodesBuilt(byte[] bytes) {
			// Every phone contact is shown first; the server reply later removes the ones that do
			// not match.
			contactItems.clear();
			contactItems.addAll(phoneContacts);
			adapter.notifyDataSetChanged();
			matchContactsOnServer(bytes);
			super.onPostExecute(bytes);
			DialogUtil.removeDialog(ContactsFriendActivity.this);
		}
	}

	private void loadContacts() {
		// A fresh list on each call, so contacts are not appended twice.
		phoneContacts = new ArrayList<ContactItem>();
		List<HashMap<String, String>> contacts = DataHelper.getContacts(ContactsFriendActivity.this);
		if (contacts.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				HashMap<String, String> hInfo = contacts.get(i);
				ContactItem mItem = new ContactItem();
				try {
					// A number that formats to empty skips the contact. Any exception is swallowed
					// per contact, so one bad entry does not stop the loop.
					String phone = SFStringUtil.formatPhone(hInfo.get("LXSJ"));
					if (!TextUtils.isEmpty(phone)) {
						mItem.setLXXM(hInfo.get("LXXM"));
						//格式化后的手机号取MD5作为PCODE
						mItem.setPCODE(SFEncryptionUtil.getMD5Byte(phone));
						mItem.setLSSJ(hInfo.get("LXSJ"));
						phoneContacts.add(mItem);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Counts the selected flags. The button is enabled only for one or more selections, and the
	 * count goes in its label.
	 */
	private void updateAddButton() {
		int selNum = 0;
		for (int i = 0; i < contactItems.size(); i++) {
			if (contactItems.get(i).isSELECT())
				selNum++;
		}
		if (selNum > 0) {
			addFriendButton.setEnabled(true);
			addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "("
					+ String.valueOf(selNum) + ")");
		} else {
			addFriendButton.setEnabled(false);
			addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(0)");
		}
	}

	//上传联系人手机号MD5，由服务器返回匹配的联系人
	private void matchContactsOnServer(byte[] bytes) {
		if (bytes != null) {
			try {
				// Base64.DEFAULT inserts line breaks, and URL encoding escapes them along with
				// '+', '/' and '=' so the data survives the query string.
				byte[] encodeData = Base64.encode(bytes, Base64.DEFAULT);
				String aData = URLEncoder.encode(new String(encodeData), "UTF-8");
				String requestURL = "method=3136&guid=" + getGUID() + "&sCode=base64&aData=" + aData;
				//通讯录需要上传到服务端比对(base64编码)
				SFAccessQueue.getInstance().setOnJsonCall(ContactsFriendActivity.this, requestURL, "", true, true,
						new ISFDataListener() {
							@Override
							public void onSuccess(Object data) {
								handleMatchResult((JSONObject) data);
							}

							private void handleMatchResult(JSONObject response) {
								try {
									//Value为服务器返回的匹配联系人MD5，base64编码
									byte[] baseData = Base64.decode(response.getString("Value"), Base64.DEFAULT);
									removeUnmatchedContacts(baseData);
									adapter.notifyDataSetChanged();
									// The title shows how many contacts matched, inside full-width
									// parentheses.
									titleView.setText(getResources().getString(R.string.Friend_Contact) + "（"
											+ String.valueOf(contactItems.size()) + "）");
									if (contactItems.size() > 0)
										noDataView.setVisibility(View.GONE);
									else
										noDataView.setVisibility(View.VISIBLE);
									if (contactItems.size() > 0)
										selectAllButton.setEnabled(true);
									else
										selectAllButton.setEnabled(false);
								} catch (Exception e) {
									toast(R.string.Match_Error);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {
								toast(getResources().getString(R.string.Match_Error) + ":" + errorMsg);
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// This runs as soon as the request is queued, before the reply, so it reflects the
		// unpruned list; handleMatchResult sets it again afterwards.
		if (contactItems.size() > 0)
			selectAllButton.setEnabled(true);
		else
			selectAllButton.setEnabled(false);
		DialogUtil.removeDialog(ContactsFriendActivity.this);
	}

	/**
	 * Checks each contact against every 16-byte block of the reply; for example, a 32-byte reply
	 * gives blocks at offsets 0 and 16. An empty reply removes every contact. A length that is not
	 * a multiple of 16 makes arraycopy throw, and handleMatchResult reports that as Match_Error.
	 */
	private void removeUnmatchedContacts(byte[] baseData) {
		byte[] b = new byte[16];
		int i = 0;
		//逐个遍历本地联系人，与服务器返回的MD5比对，没有匹配的删除
		while (i < contactItems.size()) {
			boolean isContain = false;
			for (int j = 0; j < baseData.length; j += 16) {
				//b为服务器返回数据中的一段16字节md5
				System.arraycopy(baseData, j, b, 0, 16);
				if (isSameCode(b, contactItems.get(i).getPCODE())) {
					isContain = true;
					break;
				}
			}
			// i advances only when the contact is kept, because remove shifts the next contact
			// into position i.
			if (!isContain)
				contactItems.remove(i);
			else
				i++;
		}
	}

	/**
	 * Compares byte by byte over b1's length, which is 16 for the blocks passed in.
	 */
	private boolean isSameCode(byte[] b1, byte[] b2) {
		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i])
				return false;
		}
		return true;
	}

	/**
	 * Joins the selected contacts' names with commas and concatenates their 16-byte codes in list
	 * order. Both go to method 3137.
	 */
	private void submitAttention() {
		DialogUtil.showProgressDialog(ContactsFriendActivity.this, R.anim.progress_circular, getResources()
				.getString(R.string.Attention_ing));
		String reqURL = "method=3137&guid=" + getGUID();
		//在listview上选中的通讯录集合
		List<Byte> chooseMd5 = new ArrayList<Byte>();
		StringBuilder sbName = new StringBuilder();
		for (int i = 0; i < contactItems.size(); i++) {
			if (contactItems.get(i).isSELECT()) {
				//LXXM为联系人姓名
				if (TextUtils.isEmpty(sbName.toString()))
					sbName.append(contactItems.get(i).getLXXM());
				else
					sbName.append(",").append(contactItems.get(i).getLXXM());
				//getPCODE是contactItems.get(i)转成的md5数组
				for (int j = 0; j < contactItems.get(i).getPCODE().length; j++)
					chooseMd5.add(contactItems.get(i).getPCODE()[j]);
			}
		}
		// The boxed bytes are copied into a primitive array because Base64.encode needs byte[].
		byte[] bMd5 = new byte[chooseMd5.size()];
		for (int i = 0; i < bMd5.length; i++)
			bMd5[i] = chooseMd5.get(i);
		byte[] encodeData = Base64.encode(bMd5, Base64.DEFAULT);
		try {
			String aData = URLEncoder.encode(new String(encodeData), "UTF-8");
			// Names are URL-encoded as UTF-8 because they can contain commas and characters
			// outside ASCII.
			reqURL = reqURL + "&asKHBZ=" + URLEncoder.encode(sbName.toString(), "UTF-8") + "&aData=" + aData;
			SFAccessQueue.getInstance().setOnJsonCall(ContactsFriendActivity.this, reqURL, "", true, true,
					new ISFDataListener() {
						@Override
						public void onSuccess(Object data) {
							onAttentionSuccess((JSONObject) data);
						}

						// On success the result carries IsRefresh=1 back to the caller with
						// RESULT_OK, and the activity finishes.
						private void onAttentionSuccess(JSONObject response) {
							toast(R.string.Attention_Success);
							Intent intent = new Intent(ContactsFriendActivity.this, RelationActivity.class);
							intent.putExtra("IsRefresh", 1);
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							DialogUtil.removeDialog(ContactsFriendActivity.this);
							toast(getResources().getString(R.string.Attention_Error) + ":" + errorMsg);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			} else if (v.getId() == R.id.btnAddFriend) {
				submitAttention();
			} else if (v.getId() == R.id.btnSelect) {
				// The tag flips with each click, and the add button's label and enabled state are
				// set to match the new selection.
				if (v.getTag().equals("0")) {
					selectAllButton.setTag("1");
					for (int i = 0; i < contactItems.size(); i++)
						contactItems.get(i).setSELECT(true);
					addFriendButton.setEnabled(true);
					addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "("
							+ String.valueOf(contactItems.size()) + ")");
					selectAllButton.setText(R.string.Select_Cancel);
				} else {
					selectAllButton.setTag("0");
					for (int i = 0; i < contactItems.size(); i++)
						contactItems.get(i).setSELECT(false);
					addFriendButton.setEnabled(false);
					addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(0)");
					selectAllButton.setText(R.string.Select_All);
				}
				// The adapter is notified so every row's checkbox is redrawn from the items'
				// flags.
				adapter.notifyDataSetChanged();
			}
		}
	};
}

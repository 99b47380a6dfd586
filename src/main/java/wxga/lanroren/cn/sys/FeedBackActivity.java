/*
 * Lets a signed-in user type feedback and send it to the server. initViews wires the back image
 * and the send button to one shared click listener, and it keeps the send button enabled only
 * while the text box is non-empty. sendFeedback posts the text together with the stored guid as
 * method 2151 and closes the screen on success.
 */
package wxga.lanroren.cn.sys;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;

public class FeedBackActivity extends BaseActivity {

    private Button sendButton;
    private EditText feedbackEdit;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.btnSend) {
                sendFeedback();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The title bar gets the transparent status-bar treatment only when getSysType returns a
        // nonzero value.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(FeedBackActivity.this, findViewById(R.id.relTitleLay), true);
        }
        initViews();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.Feedback);
        feedbackEdit = (EditText) findViewById(R.id.edtFeedback);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // sendButton is assigned after this watcher is attached. That order works because
                // afterTextChanged only runs on later edits, after initViews has finished.
                sendButton.setEnabled(editable.length() > 0);
            }
        });
        sendButton = (Button) findViewById(R.id.btnSend);
        // Starts disabled because the text box starts empty; the watcher enables it on the first
        // typed character.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(clickListener);
    }

    private void sendFeedback() {
        // Uri.encode keeps characters such as & or = in the feedback from breaking the query
        // string. The guid goes in as returned by getGUID.
        String url = "method=2151&guid=" + getGUID() + "&sLYNR=" + Uri.encode(feedbackEdit.getText().toString());
        SFAccessQueue.getInstance().setOnJsonCall(this.getBaseContext(), url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            public void handleResponse(JSONObject jo) {
                toast(R.string.Send_Success);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the server message is shown and the screen stays open, so the typed
                // text is kept for another try.
                toast(message);
            }
        });
    }
}

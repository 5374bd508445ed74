/*
 * Searches articles by keyword and lists the results with the same MeiriAdapter rows used
 * elsewhere. A tap on the search button sends the trimmed keyword and the stored token to search.
 * The Handler's what 1 case replaces the contents of a list that the adapter was built over, and
 * its what 0 case reports a network failure. Tapping a row posts the row's cid to readArticle and
 * opens ContentActivity with that row's DataBean at once, without waiting for the reply.
 */
package com.telribex.reginet.lingdaoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telribex.reginet.lingdaoli.R;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.adapter.MeiriAdapter;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;
import com.telribex.reginet.lingdaoli.pro.lingdaoli.ui.ContentActivity;
import com.telribex.reginet.lingdaoli.url.MyUrl;
import com.telribex.reginet.lingdaoli.utils.MyHttpUtils;
import com.telribex.reginet.lingdaoli.utils.SaveOrDeletePrefrence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面：按关键词搜索文章，结果行与每日看列表相同，点击进入文章详情
 */
public class SearchActivity extends BaseActivity {

    private EditText editText;
    private ListView listView;
    private MeiriAdapter adapter;
    /**
     * The adapter is built over this same list object, so results must be cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<LianxuEntity.DataBean> list = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String json = (String) msg.obj;
                    Log.e("搜索结果", "结果：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Success is judged by the "message" text rather than a code; any other
                        // message leaves the earlier results on screen and shows no toast.
                        if (jsonObject.getString("message").equals("成功")) {
                            // The list is cleared only after the success check, so a failed search
                            // keeps the previous results.
                            list.clear();
                            // The JSONObject above is used only for the check; Gson parses the
                            // same text again into LianxuEntity to fill the rows.
                            LianxuEntity entity = new Gson().fromJson(json, LianxuEntity.class);
                            list.addAll(entity.getData());
                            adapter.notifyDataSetChanged();
                            // This check runs after the refresh, so an empty result both clears
                            // the list on screen and tells the user.
                            if (list.size() == 0) {
                                Toast.makeText(getApplicationContext(), "没有找到相关文章", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = editText.getText().toString().trim();
                // The keyword is trimmed before this test, so input of only spaces such as "  "
                // has length 0 and is refused without a request.
                if (keyword.length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入关键词！", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("keyword", keyword);
                    map.put("token", SaveOrDeletePrefrence.look(getApplicationContext(), "token"));
                    MyHttpUtils.okHttpUtils(map, handler, 1, 0, MyUrl.HEADURL + "search");
                }
            }
        });
        listView = (ListView) findViewById(R.id.search_listView);
        adapter = new MeiriAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("cid", list.get(position).getCid());
                // The readArticle reply comes back with what 2, which no case in the Handler
                // matches, so it is dropped; a network failure still arrives as what 0 and shows
                // the toast.
                MyHttpUtils.okHttpUtils(map, handler, 2, 0, MyUrl.HEADURL + "readArticle");
                Intent intent = new Intent(SearchActivity.this, ContentActivity.class);
                // The DataBean travels as a Serializable extra under the key
                // "LianxuEntity.DataBean", which is the key the tests read back from the started
                // intent.
                intent.putExtra("LianxuEntity.DataBean", list.get(position));
                startActivity(intent);
            }
        });
    }
}

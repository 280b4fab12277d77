/*
 * Edits a search keyword and opens the result screen with it. The right-hand label doubles as the
 * action. It reads "取消" while the box is empty and then closes the screen. Otherwise it launches
 * SearchResultActivity with the keyword, and this screen finishes. The clear button is visible
 * only while there is text.
 */
package com.norrenor.m.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.controller.SearchController;

public class SearchActivity extends Activity implements TextWatcher, OnClickListener{

	private EditText et_search;
	private Button btn_clear;
	private TextView tv_search;
	
	private void clear(){
		et_search.getText().clear();
	}
	
	private void initComponents(){
		et_search = (EditText)findViewById(R.id.et_search);/*搜索框*/
		String keyword = getIntent().getStringExtra("keyword");
		if(keyword!=null){
			et_search.setText(keyword);
			et_search.setSelection(keyword.length());
		}		
		// Added after the preset keyword is written, so filling it in does not run
		// afterTextChanged; the label and clear button keep their layout state until the first
		// edit.
		et_search.addTextChangedListener(this);
		
		btn_clear = (Button)findViewById(R.id.btn_clear);/*清除按钮*/
		btn_clear.setOnClickListener(this);
		tv_search = (TextView)findViewById(R.id.tv_search);/*搜索按钮*/
		tv_search.setOnClickListener(this);
	}
	
	private void search(){
		String keyword = et_search.getText().toString();
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		btn_clear.setVisibility(et_search.getText().length()==0?View.INVISIBLE:View.VISIBLE);
		tv_search.setText(et_search.getText().length()==0 ? "取消" : "搜索");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// The label text is tested, not the keyword, so this depends on afterTextChanged
			// keeping the two in step.
			if("取消".equals(tv_search.getText().toString())){
				finish();
			}else{
				// A static flag on SearchController, set before the result screen is started.
				SearchController.isFirst = false;
				search();
			}
			break;
		case R.id.btn_clear:
			clear();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_activity);
		
		initComponents();
	}
}

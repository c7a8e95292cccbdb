/*
 * Lets the user pick a weather city. The list first shows province names from MyDBHelper; tapping
 * a province or searching replaces them with city names, and tapping a city saves it and finishes.
 * The citys field tells which level is showing, so one click listener serves both.
 */
package com.ellavel.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.entity.City;
import com.ellavel.entity.Data;
import com.ellavel.entity.Province;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择城市：先列出省份，点省份列出它的城市，也可按名字搜索；选中的城市存为P_CITY，并以123带weather_city返回
 */
public class ChangeCityActivity extends Activity {
	private Data data;
	// 正在显示的城市，为null时显示的是省份
	private List<City> citys;
	private ListView lvCity;
	private EditText etKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_city);
		etKey = (EditText) findViewById(R.id.serach_key);
		lvCity = (ListView) findViewById(R.id.city_list);
		data = MyDBHelper.getCitys();
		List<String> names = new ArrayList<String>();
		for (Object p : data.list)
			names.add(((Province) p).pname);
		show(names);
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCitys(MyDBHelper.queryCity(etKey.getText().toString().trim()));
			}
		});
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (citys == null)
					showCitys(((Map<String, List<City>>) data.obj).get(((Province) data.list.get(position)).pname));
				else
					choose(citys.get(position).cname.split(" - ")[0]);
			}
		});
	}

	private void showCitys(List<City> l) {
		// citys is only ever set here, never back to null, so after the first province tap or
		// search the list stays at city level.
		citys = l;
		List<String> names = new ArrayList<String>();
		for (City c : l)
			names.add(c.cname);
		show(names);
	}

	private void show(List<String> names) {
		lvCity.setAdapter(new ArrayAdapter<String>(this, R.layout.change_city_listitem, R.id.city_name, names));
	}

	// 搜索结果是"城市 - 省份"，存的只是城市名
	private void choose(String city) {
		PerfHelper.setInfo(MyPerfHelper.P_CITY, city);
		setResult(123, new Intent().putExtra("weather_city", city));
		finish();
	}
}

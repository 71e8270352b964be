/*
 * Lists branches filtered by area and sorted by distance or by recency. The area spinner holds the
 * outlet map's keys behind a leading "all areas" entry. Changing either spinner calls
 * updateBranchsArrayAdapter, which sets each branch's distance from the user, sorts the list and
 * hands it to BranchAdapter. The map icon opens OutletsActivity, and two 5dp shadow strips frame
 * the top and bottom of the content view.
 */
package com.dornelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;
import com.dornelix.entitys.Branch;
import com.dornelix.helper.AppHelper;
import com.dornelix.widgets.BranchAdapter;
import com.dornelix.widgets.ShadowFrame;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class IndexActivity extends BaseActivity {

	ListView listview = null ;
	BranchAdapter branchAdapter = null ;
	ArrayAdapter<CharSequence> areanamesadapter = null ;
	ArrayAdapter<CharSequence> ordersadapter = null ;
	Spinner areanames = null ;
	Spinner orders = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_index);
		this.setTitle("车纷享"); 
		this.setNavigateBar("预订");
		this.setShadowFrame(false);
		this.setTitleRight(null, this.getResources().getDrawable(R.drawable.mapicon), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent( IndexActivity.this , OutletsActivity.class ) ;
				IndexActivity.this.startActivity(intent);
			}		
		});
		
		this.areanames = (Spinner)this.findViewById( R.id.areanames ) ;
		Object[] keys = this.getOutlets().keySet().toArray() ;
		// Gets one extra slot for the fixed first entry. For example, 3 areas give 4 names, with
		// keys at 1..3 in the map's key order.
		String[] names = new String[ keys.length + 1 ] ;
		names[0] = new String( "全部地区" ) ;
		for ( int i=0;i < keys.length ; i++ ) {
			names[i+1] = keys[i].toString()  ;
		}
		this.areanamesadapter = new ArrayAdapter<CharSequence>(
				this , android.R.layout.simple_spinner_item, names ) {
			// Recolors only the closed spinner's text; drop-down rows use the default layout's
			// color.
			public View getView(int position, View convertView, ViewGroup parent) {
                View tempview = super.getView(position, convertView, parent);    
                TextView tv = ( TextView )tempview.findViewById( android.R.id.text1 ) ;
                tv.setTextColor( SystemConfig.defaultFontColor ) ;    
                return tempview ;
            }
		} ;
		this.areanamesadapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item ) ;
		this.areanames.setAdapter( areanamesadapter ) ;
		
		this.orders = (Spinner)this.findViewById( R.id.orders ) ;
		this.ordersadapter = new ArrayAdapter<CharSequence>(
				this , android.R.layout.simple_spinner_item, new String[] { "按距离排序" , "按时间排序" } ) {
			public View getView(int position, View convertView, ViewGroup parent) {
                View tempview = super.getView(position, convertView, parent);    
                TextView tv = ( TextView )tempview.findViewById( android.R.id.text1 ) ;
                tv.setTextColor( SystemConfig.defaultFontColor ) ;    
                return tempview ;
            }
		} ;
		this.ordersadapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item ) ;
		this.orders.setAdapter( this.ordersadapter ) ;
		
		// A Spinner also reports its first selection, so the list fills without any user action.
		this.areanames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    	IndexActivity.this.updateBranchsArrayAdapter() ;
		    }
		    public void onNothingSelected(AdapterView<?> arg0) { }
		}) ;
		
		this.orders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    	IndexActivity.this.updateBranchsArrayAdapter() ;
		    }   
		    public void onNothingSelected(AdapterView<?> arg0) { }
		}) ;
		
		// Converts 5dp to pixels for the shadow strip height.
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, EvnetApplication.Dip2Px(5)) ;
		lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
		((RelativeLayout)this.findViewById(R.id.contentview)).addView(new ShadowFrame( this , ShadowFrame.Type.TOP ) , lp0) ;
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, EvnetApplication.Dip2Px(5)) ;
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
		((RelativeLayout)this.findViewById(R.id.contentview)).addView(new ShadowFrame( this , ShadowFrame.Type.BOTTOM ) , lp1) ;
		
		listview = (ListView)this.findViewById(R.id.listview) ;
		listview.setCacheColorHint(Color.TRANSPARENT) ;
		branchAdapter = new BranchAdapter(this) ;
		
		this.listview.setAdapter( branchAdapter ) ; 
		this.setLoading(false);
	}
	
	private void updateBranchsArrayAdapter() {
		int iarea = this.areanames.getSelectedItemPosition() ;
		AppHelper.trace(this.areanames.getSelectedItem(), this.orders.getSelectedItem()) ;
		List<Branch> branchList = null ;
		// Matches on the display text, which must equal names[0] exactly. Any other name is used
		// as a key into the outlets map.
		if ( "全部地区".equals( this.areanames.getSelectedItem() ) ) {
			// Uses the shared branch list itself, so the sort below reorders it in place.
			branchList = this.branchs ;
		}
		else {
			branchList = this.getOutlets().get( this.areanames.getSelectedItem() ) ;
		}
		
		for ( Branch branch : branchList ) {
			// Distance is recomputed on every selection, so it follows the latest location. The
			// cast to long drops any fraction.
			branch.setDistance( (long) EvnetApplication.getBranchFromMeDistance( branch ) ) ;
		}
		// Declared final so the anonymous comparator can read it.
		final int iorder = this.orders.getSelectedItemPosition() ;
		// nearest first, or most recent first
		Collections.sort( branchList , new Comparator<Branch>() {
			@Override
			public int compare(Branch arg0, Branch arg1) {
				// Returns 1 when arg0 is placed after arg1, -1 when before and 0 for equal keys.
				int i ;
				if ( iorder == 0 ) {
					// For example, distances 1200 and 300 give 1, so the branch at 300 comes
					// first.
					i = Long.compare( arg0.getDistance(), arg1.getDistance() ) ;
				}
				else {
					// The arguments are swapped: last times of 1000 and 2000 give 1, so the later
					// one sorts first.
					i = Long.compare( arg1.getLast().getTime(), arg0.getLast().getTime() ) ;
				}
				return i;
			}
		} ) ;
		// The adapter receives the same list object, and notifyDataSetChanged redraws the rows.
		branchAdapter.setDatas( branchList );
 		branchAdapter.notifyDataSetChanged();
	}
	
}

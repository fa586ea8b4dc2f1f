/*
 * Shows the saved trip plans as a list and lets the user open, create, rename or delete them. Plan
 * names are read from the database into the nameList array, and TripAdapter renders that array, so
 * every change rebuilds nameList and installs a fresh adapter. A long click stores the row in
 * currentPosition, and the delete and rename dialogs read it afterwards. The DAO is created while
 * names are loaded, so a load must happen before any dialog writes to the database.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripName;
import cn.welverex.hainanyiyou.android.db.DbUtils;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @title MyTripNameList.java
 * @description 已保存行程列表的Activity
 */
public class MyTripNameList extends Activity {

	private ListView tripListView ;
	private TextView editTripView ;
	private TextView tripTextView ;
    /**
     * Ids that onCreateDialog dispatches to the edit menu builder and the delete confirmation
     * builder.
     */
    private final int EDIT_TRIP_MAIN = 0;
    private final int CONFIRM_DELETE_TRIP = 1;
    private Context context ;
    private String mCurrTripPlanName ;
    /**
     * Plan names in query order, so index i matches list row i and the i-th map returned by
     * getTripPlanNameList.
     */
    private String[] nameList ;
    /**
     * Row of the last long click. It stays -1 until one happens, and the delete and rename dialogs
     * index with it.
     */
    private int currentPosition = -1 ;
    private Button mTripBack;
    /**
     * Assigned inside getTripPlanNameList, so it is null until the first name load has run.
     */
    private TripPlanDao mTripPlanDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrip);
		setupView();
	}


	/**
	 * Names are loaded before the adapter is set because TripAdapter takes its row count from
	 * nameList.
	 */
	private void setupView() {
        context = this;
    	//加载行程列表，取得名称数组
        nameList = getPlanNames();
        
		tripListView = (ListView) findViewById(R.id.myTrip_list);
		TripAdapter adapter = new TripAdapter();
		tripListView.setAdapter(adapter);
		
		editTripView = (TextView) findViewById(R.id.add_my_trip);
		
		Button btnAddTrip = (Button) findViewById(R.id.btnAddTrip) ;
	    btnAddTrip.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	Dialog addTrip = createAddTripPlanDialog() ;
	        	addTrip.show();
	        }
	    });
		// Returning true consumes the long press, so no item click follows it.
		tripListView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentPosition=position;
				Dialog hint = createEditTripDialog() ;
				hint.show() ;
				return true;
			}
		}) ;

		tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyTripNameList.this,MyTripDetail.class);
                // planId carries the row position, not the database _id, and planName carries the
                // shown name.
                intent.putExtra("flag",2) ;
                intent.putExtra("planId",position);
                intent.putExtra("planName", nameList[position]);
				startActivity(intent);
			}
		});

		mTripBack = (Button) findViewById(R.id.btnTitleTripBack);
		mTripBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads each plan's _id and name into maps keyed "planid" and "planname". On an exception the
	 * rows read so far are returned, and the cursor is closed in every case. Each call creates a
	 * new DAO and runs a new query.
	 */
	private ArrayList<Map<String, Object>> getTripPlanNameList() {
		
	    ArrayList<Map<String,Object>> tripPlanNameList = new ArrayList<Map<String,Object>>();
	    mTripPlanDao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getReadableDatabase());
	    Cursor cursor = null;
        try {
            cursor = mTripPlanDao.queryAllTripPlanNames();
            while (cursor.moveToNext()){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("planid", cursor.getInt(cursor.getColumnIndex("_id")));
                map.put("planname",cursor.getString(cursor.getColumnIndex("trip_plan_name")));
				tripPlanNameList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            DbUtils.closeCursorQuietly(cursor);
        }
        return tripPlanNameList;
	}

	/**
	 * Builds the name array and toggles the empty-list hint, which is visible when no plans exist
	 * and gone otherwise. getTripPlanNameList re-runs its query at each use here, including every
	 * loop test and every loop pass.
	 */
	private String[] getPlanNames(){
		String[] nameList = new String[getTripPlanNameList().size()];
		tripTextView = (TextView) findViewById(R.id.textHintNameList);
		if(getTripPlanNameList().size()==0){
			tripTextView.setVisibility(View.VISIBLE);
		}else{
			tripTextView.setVisibility(View.GONE);
		}
		for(int i=0;i<getTripPlanNameList().size();i++){
			nameList[i] = (String) getTripPlanNameList().get(i).get("planname");
			System.out.println("[]"+"[]"+"[]"+"[]"+nameList[i]);
		}
		return nameList;
	}

    /** 创建对话框 */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case EDIT_TRIP_MAIN: {
                dialog = createEditTripDialog();
                break;
            }
            case CONFIRM_DELETE_TRIP: {
                dialog = createConfirmDeleteTripPlanDialog();
                break;
            }
            default:
                break;
        }
        return dialog;
    }

	/**
	 * Two-item menu where index 0 opens the delete confirmation and index 1 opens the rename
	 * dialog. Both act on the currentPosition set by the long click.
	 */
	private Dialog createEditTripDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("编辑");
		final String[] items = {"删除当前行程", "编辑行程名字"} ;
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					Dialog delete = createConfirmDeleteTripPlanDialog();
		        	delete.show();
				}else if(which == 1){
					Dialog edit = createEditPlanDialog();
		        	edit.show();
				}
			}
		}) ;
		return builder.create();
	}

    /**
     * Reads the name at currentPosition when the dialog is built, so both the title and the
     * deletion use the long-clicked row. Deletion goes through the DAO by name.
     */
    private Dialog createConfirmDeleteTripPlanDialog() {
        mCurrTripPlanName = nameList[currentPosition];
        System.out.println("current Name:"+mCurrTripPlanName+": id ="+currentPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mCurrTripPlanName);
        builder.setMessage("您将删除当前的游程计划，继续？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // On success the list is reloaded and onResume is called directly, so the edit
               // label follows the new row count. On failure only a toast is shown and the list is
               // left as it was.
               try {
                   mTripPlanDao.deleteTripPlanByName(mCurrTripPlanName);
                   Toast.makeText(MyTripNameList.this,"删除游程计划成功", Toast.LENGTH_SHORT).show();
                   
                 //重新加载列表
                   nameList = getPlanNames();
                   TripAdapter adapter = new TripAdapter();
       			   tripListView.setAdapter(adapter);
       			   onResume();
               } catch (Exception e) {
                   e.printStackTrace();
                   Toast.makeText(MyTripNameList.this,"删除游程计划失败，请重试", Toast.LENGTH_SHORT).show();
               }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
	
	/**
	 * Rename dialog. The plan id is found by re-querying and taking the map at currentPosition,
	 * which relies on the query order matching nameList. Blank input skips the update, but the
	 * list is still reloaded.
	 */
	private Dialog createEditPlanDialog(){
		final ZndlTripName zndlTripName =new ZndlTripName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("编辑游程名称");
        final EditText editText = new EditText(this);
        editText.setHint("请输入新的游程名");
        builder.setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String planName = editText.getText().toString();
            	// The typed text is stored on the holder even when it is blank; only the database
            	// update below is skipped.
            	zndlTripName.tripPlanName=planName;
            	if (StringUtils.isNotBlank(planName)) {
            		mTripPlanDao.gophyUpdateTripPlanNameById((Integer) getTripPlanNameList().get(currentPosition).get("planid"), zndlTripName);
            		Toast.makeText(MyTripNameList.this, "修改游程名字成功", Toast.LENGTH_SHORT).show();
            	} else{
            		Toast.makeText(MyTripNameList.this, "计划名称不能为空", Toast.LENGTH_SHORT).show();
            	}
            	
            	//重新加载列表
            	nameList = getPlanNames();
            	TripAdapter adapter = new TripAdapter();
            	tripListView.setAdapter(adapter);
    			editText.setText("");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
	}

	/**
	 * Create dialog. A non-blank name is added through the DAO, then the list and the edit label
	 * are refreshed in the same way as after a deletion.
	 */
	private Dialog createAddTripPlanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("创建游程计划");
        final EditText editText = new EditText(this);
        editText.setHint("计划名称");
        builder.setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String planName = editText.getText().toString();
            	if (StringUtils.isNotBlank(planName)) {
            		mTripPlanDao.addTripPlanName(planName);
            		Toast.makeText(MyTripNameList.this, "创建游程计划成功", Toast.LENGTH_SHORT).show();
            	} else{
            		Toast.makeText(MyTripNameList.this, "计划名称不能为空", Toast.LENGTH_SHORT).show();
            	}
            	
            	//重新加载列表
            	nameList = getPlanNames();
                TripAdapter adapter = new TripAdapter();
                tripListView.setAdapter(adapter);
                editText.setText("");
                dialog.dismiss();
                onResume();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	editText.setText("");
                dialog.dismiss();
            }
        });
        return builder.create();
    }

	/**
	 * Renders nameList straight from the field. After each reload a new adapter is set, so the
	 * ListView picks up the new array length.
	 */
	public class TripAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nameList.length;
		}

		@Override
		public Object getItem(int position) {
			return nameList[position];
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        TripViewHolder viewHolder;
	        //如果缓存convertView为空，则需要创建View
	        if(convertView == null){
	        	LayoutInflater mInflater = LayoutInflater.from(MyTripNameList.this.context);
	        	convertView = mInflater.inflate(R.layout.province_list, null);
	            viewHolder = new TripViewHolder();
	            viewHolder.textView = (TextView) convertView.findViewById(R.id.provinceName);
	            viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);                      
	            convertView.setTag(viewHolder);
	        }else{
	        	viewHolder = (TripViewHolder) convertView.getTag();
	        }
	        //箭头的颜色固定
	        viewHolder.ivArrow.setBackgroundResource(R.drawable.arrow_go_select);
	        viewHolder.textView.setText(String.valueOf(getItem(position)));
	        viewHolder.textView.setTextSize(20);
			return convertView;
		}
		
		private class TripViewHolder{
			TextView textView ;
			ImageView ivArrow;
		}
	}

	@Override
	protected void onResume() {
		// Shows the edit label only when the list has rows and hides it when the list is empty. It
		// is also called by hand after create and delete so the label tracks the new count.
		if(tripListView.getCount()==0){
			if(editTripView.getVisibility()==View.VISIBLE){
				editTripView.setVisibility(View.GONE);
			}
		}else{
			editTripView.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	
}

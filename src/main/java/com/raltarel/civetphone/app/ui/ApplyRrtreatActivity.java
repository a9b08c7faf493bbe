/*
 * Builds a return-application form whose mode comes from the integer "type" extra, where 1 and 2
 * select different cases. onCreate reads the type before calling initView. The type then picks the
 * title, whether the receive-flag row shows, which service entry is preselected, and which
 * confirmation message the submit button shows. Both spinners are filled through the inner string
 * adapter.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.dialog.DialogHelper;
import trace.ClickTracer;

import java.util.ArrayList;
import java.util.List;

public class ApplyRrtreatActivity extends BaseActivity
{
  public DialogHelper dialog;
  public Button submitButton;
  /**
   * Starts at -1 and is replaced in onCreate by the "type" extra, or by 0 when the extra is
   * absent. Any value other than 1 or 2 leaves no title set, the row as inflated, the service
   * spinner on its first entry, and a submit button that shows nothing.
   */
  public int type = -1;
  public LinearLayout receiveFlagLayout;
  public Spinner serviceSpinner;
  public Spinner reasonSpinner;
  
  /**
   * Must run after setContentView and after type is read, because it looks up views from the
   * layout and branches on type.
   */
  public final void initView()
  {
    this.dialog = new DialogHelper(this);
    this.submitButton = ((Button)findViewById(R.id.submit_apply_btn));
    this.submitButton.setOnClickListener(this.submitListener);
    this.receiveFlagLayout = ((LinearLayout)findViewById(R.id.recieve_flag_layout));
    if (this.type == 1) {
      // 0 is View.VISIBLE; the 8 below is View.GONE, which hides the row and also frees the space
      // it took.
      this.receiveFlagLayout.setVisibility(0);
    } else if (this.type == 2) {
      this.receiveFlagLayout.setVisibility(8);
    }
    this.serviceSpinner = ((Spinner)findViewById(R.id.spinner_service));
    this.reasonSpinner = ((Spinner)findViewById(R.id.spinner_reason));
    List<String> serviceData = new ArrayList();
    serviceData.add(this.context.getResources().getString(R.string.only_return_civetbean));
    serviceData.add(this.context.getResources().getString(R.string.return_money_goods));
    SpinnerStringAdapter serviceAdapter = new SpinnerStringAdapter(serviceData, this);
    this.serviceSpinner.setAdapter(serviceAdapter);
    if (this.type == 1) {
      // Positions follow the order of serviceData above, so type 1 selects the first service
      // string and type 2 the second.
      this.serviceSpinner.setSelection(0, true);
    } else if (this.type == 2) {
      this.serviceSpinner.setSelection(1, true);
    }
    List<String> reasonData = new ArrayList();
    // Position 0 holds a prompt rather than a cause, so actual causes start at position 1.
    reasonData.add(this.context.getResources().getString(R.string.select_return_cause));
    reasonData.add(this.context.getResources().getString(R.string.false_delivery));
    reasonData.add(this.context.getResources().getString(R.string.false_delivery));
    reasonData.add(this.context.getResources().getString(R.string.express_error));
    reasonData.add(this.context.getResources().getString(R.string.empty_parcel));
    reasonData.add(this.context.getResources().getString(R.string.noagreed_delivery_time));
    reasonData.add(this.context.getResources().getString(R.string.send_wrong));
    reasonData.add(this.context.getResources().getString(R.string.buy_wrong));
    reasonData.add(this.context.getResources().getString(R.string.other_cause));
    
    SpinnerStringAdapter reasonaDapter = new SpinnerStringAdapter(reasonData, this);
    this.reasonSpinner.setAdapter(reasonaDapter);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.apply_retreat_product);
    Intent intent = getIntent();
    this.type = intent.getIntExtra("type", 0);
    if (this.type == 1) {
      initTopBar(this.context.getResources().getString(R.string.apply_return_civetbean));
    } else if (this.type == 2) {
      initTopBar(this.context.getResources().getString(R.string.apply_return_goods));
    }
    initView();
  }
  
  public View.OnClickListener submitListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      // trackClickEnd sits in finally, so every start is paired with an end even if building or
      // showing the dialog throws.
      ClickTracer.trackClickStart(v);
      try {
        if (ApplyRrtreatActivity.this.type == 1) {
          ApplyRrtreatActivity.this.dialog.showSingleButtonDialog("", ApplyRrtreatActivity.this.context.getResources().getString(R.string.waitfor_apply_return_civetbean), ApplyRrtreatActivity.this.context.getResources().getString(R.string.confirm), ApplyRrtreatActivity.this.dialogListener);
        } else if (ApplyRrtreatActivity.this.type == 2) {
          ApplyRrtreatActivity.this.dialog.showSingleButtonDialog("", ApplyRrtreatActivity.this.context.getResources().getString(R.string.waitfor_apply_return_goods), ApplyRrtreatActivity.this.context.getResources().getString(R.string.confirm), ApplyRrtreatActivity.this.dialogListener);
        }
      } finally {
        ClickTracer.trackClickEnd();
      }
    }
  };
  
  public DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which) {}
  };
  
  /**
   * Adapts a list of strings to spinner rows, with every row using the spinner_item layout. The
   * list is held by reference, not copied. Item ids are simply positions, so position 2 has id 2.
   * BaseAdapter's drop-down view falls back to getView, so the open list uses the same layout.
   */
  public class SpinnerStringAdapter
    extends BaseAdapter
  {
    public List<String> items;
    public LayoutInflater inflater;
    
    public SpinnerStringAdapter(List<String> dataList, Context context)
    {
      this.items = dataList;
      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
      this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
    }
    
    public int getCount()
    {
      return this.items.size();
    }
    
    public Object getItem(int position)
    {
      return this.items.get(position);
    }
    
    public long getItemId(int position)
    {
      return position;
    }
    
    /**
     * Reuses a recycled row's holder, so the text view is looked up only once per inflated row.
     * This relies on every convertView having been created here and tagged with a ViewHolderItem.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolderItem holder;
      if (convertView == null) {
        holder = new ViewHolderItem();
        // Passing false lets parent supply layout parameters while the spinner attaches the row
        // itself.
        convertView = this.inflater.inflate(R.layout.spinner_item, parent, false);
        holder.textView = ((TextView)convertView.findViewById(R.id.selected_item));
        convertView.setTag(holder);
      } else {
        holder = (ViewHolderItem)convertView.getTag();
      }
      holder.textView.setText(this.items.get(position));
      return convertView;
    }
    
    public class ViewHolderItem
    {
      public TextView textView;
    }
  }
}

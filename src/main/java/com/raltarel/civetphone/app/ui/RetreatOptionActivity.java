/*
 * Offers two ways to handle a return for one order. Each button starts ApplyRrtreatActivity with
 * the order_id this screen received and a type extra: 1 for the point button and 2 for the product
 * button.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raltarel.civetphone.R;

public class RetreatOptionActivity extends BaseActivity {

	String orderId = null;
	/**
	 * Cleared in onDestroy only while it still points at this activity, so a newer instance's
	 * reference is kept.
	 */
	private static RetreatOptionActivity  instance = null;
	
	
	private Button pointRetreatButton;
	private Button productRetreatButton;
	private View.OnClickListener pointClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RetreatOptionActivity.this,ApplyRrtreatActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("order_id", orderId);
			RetreatOptionActivity.this.startActivity(intent);
		}
	};
	private View.OnClickListener productClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RetreatOptionActivity.this,ApplyRrtreatActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("order_id", orderId);
			RetreatOptionActivity.this.startActivity(intent);
		}
	};
	
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retreat_product);
        initTopBar("选择退换货方式");
        instance = this;
        
        // Null when the starting intent carries no order_id; both buttons then pass it on as null.
        orderId = getIntent().getStringExtra("order_id");
        
        
        
        pointRetreatButton = (Button)findViewById(R.id.point_retreat_btn);
        productRetreatButton = (Button)findViewById(R.id.product_retreat_btn);
      
        pointRetreatButton.setOnClickListener(pointClickListener);
        productRetreatButton.setOnClickListener(productClickListener);
        
      
        
    }
}

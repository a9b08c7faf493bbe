/*
 * Shows the number and total of a ticket passed in the intent, with a button that opens
 * RaffleTicketsListActivity. onCreate calls initView, which fills the text views from the
 * "RaffleTicketInfo" extra, before init, which wires the button that initView looked up.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.ui.view.AlertDialogView;

import app.dialog.DialogHelper;

import model.Ticket;

import trace.ClickTracer;

public class CreateRaffleTicketActivity extends BaseActivity {
	
	private Ticket raffleTicketInfo = null;//抽奖券
	private AlertDialogView textEntryView;
	private TextView ticketNoView;//抽奖券编号
	private TextView ticketTotalView;//抽奖券总额
	private Button raffleListButton;//抽奖列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_raffle_ticket);
		this.initTopBar(getResources().getString(R.string.ticket_confirm));
		
		this.initView();
		this.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		newAlertDialogUtil = new DialogHelper(this);
		ticketNoView = (TextView)findViewById(R.id.ticket_no);
		ticketTotalView = (TextView)findViewById(R.id.ticket_total);
		raffleListButton = (Button)findViewById(R.id.raffle_tickets_list);
		
		// The caller must put a Ticket under this key; its total and unit are shown joined with no
		// space between them.
		raffleTicketInfo = (Ticket)this.getIntent().getSerializableExtra("RaffleTicketInfo");
		ticketNoView.setText(raffleTicketInfo.getTicketNo());
		ticketTotalView.setText(raffleTicketInfo.getTotal() + raffleTicketInfo.getTotalUnit());
		
	}
	
	/**
	 * 初始化页面方法
	 */
	private void init(){
		raffleListButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The tracer's end call sits in finally, so it runs even if starting the activity
				// throws.
				ClickTracer.onClickStart(arg0);
				try{

					Intent intent = new Intent();
					intent.setClass(context, RaffleTicketsListActivity.class);
					startActivity(intent);
					// This screen finishes, so going back from the list does not return here.
					finish();
				}finally {
					ClickTracer.onClickEnd();
				}
					
			}
		});
	}

	

	
}

/*
 * Shows the text passed in the launching intent's "result" extra under a scan-result title,
 * turning web addresses, e-mail addresses, phone numbers and map addresses in it into tappable
 * links.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class AnalysisCodeActivity extends BaseActivity
{
  public TextView codeResultView;
  public String resultText;
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.analysis_code);
    initTopBar(this.context.getResources().getString(R.string.scan_result));
    this.codeResultView = ((TextView)findViewById(R.id.code_result));
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // The launching intent must carry extras, since getExtras returns null when there are none; a
    // missing "result" key only leaves the text empty.
    this.resultText = bundle.getString("result");
    this.codeResultView.setLinksClickable(true);
    // 15 = web URLs, e-mail addresses, phone numbers and map addresses
    this.codeResultView.setAutoLinkMask(15);
    this.codeResultView.setText(this.resultText);
  }
}

/*
 * Offers two test buttons: one starts FloatLogService with an opacity read from a text field, the
 * other broadcasts the fixed log text "111111" on the action that service listens for. The start
 * button accepts only whole numbers from 2 to 10 and otherwise shows a toast asking for an integer
 * in that range. onCreateView inflates the layout and initView wires both listeners.
 */
package com.raltarel.civetphone.app.fragment.EnvironmentTest;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

import app.util.ToastUtil;

public class LogFragment extends Fragment {
    /**
     * Static, so these hold the buttons of the most recently created instance.
     */
    public static Button startButton;
    public EditText alphaInput;
    public static Button msgButton;
    public View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                int alpha;
                try {
                    alpha = Integer.parseInt(alphaInput.getText().toString());
                } catch (NumberFormatException e) {
                    // Not a whole number: show the same hint as for an out-of-range value
                    alpha = 0;
                }
                // Bounds are inclusive: 2 gives the service opacity 0.2, 10 full opacity.
                if (alpha <= 10 && alpha >= 2) {
                    Intent intent = new Intent(getActivity(), FloatLogService.class);
                    intent.putExtra("alpha", alpha);
                    // The service builds its window only on its first start, so a new value
                    // applies only after the floating window has been closed.
                    getActivity().startService(intent);

                } else {
                    ToastUtil.showText(getActivity(), "请输入2-10范围的整数", Toast.LENGTH_LONG);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    public View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                // FloatLogService registers for this action, so the text appears as a line in the
                // floating log while that window is open.
                Intent intent = new Intent("com.example.broadcasttest.MY_BROADCAST");
                intent.putExtra("log", "111111");
                getActivity().sendBroadcast(intent);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public final void initView(View view) {
        startButton = view.findViewById(R.id.btnStartService);
        msgButton = view.findViewById(R.id.btnMsg);
        alphaInput = view.findViewById(R.id.alpha);
        // A decimal point can be typed, but such input fails Integer.parseInt and gets the range
        // hint.
        alphaInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        startButton.setOnClickListener(startClickListener);
        msgButton.setOnClickListener(msgClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, null);
        initView(view);
        return view;
    }
}

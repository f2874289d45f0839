package com.zaltavex.bethunedoctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zywx.wbpalmstar.base.view.BaseFragment;

/**
 * Demo fragment laid over the page: shows a DemoView with the text, button text and click handler
 * set before it is added.
 */
public class DemoFragment extends BaseFragment {
    private String fragmentText;
    private String fragmentButtonText;
    private EBethuneDoctor.OnButtonClick onButtonClick;

    public void setFragmentText(String fragmentText) {
        this.fragmentText = fragmentText;
    }

    public void setFragmentButtonText(String fragmentButtonText) {
        this.fragmentButtonText = fragmentButtonText;
    }

    public void setOnButtonClick(EBethuneDoctor.OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new DemoView(getActivity(), fragmentText, fragmentButtonText, onButtonClick);
    }
}

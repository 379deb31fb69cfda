package com.solvenix.wrphoto;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

import com.solvenix.wrcore.util.IdvSession;

/**
 * This class is the entry point to the WRPhoto flow. It contains the Callback interface for content
 * and the start method to be called from host application
 */
public abstract class PhotoFlow {

  /**
   * Implement during the use of SDK by the host application
   */
  public abstract static interface DoneCallback {
    /**
     * Called upon completion of the photo flow, back to host application
     */
    public void onDone();
  }

    public static BaseFragment start(BaseActivity hostActivity, IdvSession applicantState, DoneCallback doneCallback) {
        SelfieInstructionFragment selfieInstructionFragment = SelfieInstructionFragment.newInstance(applicantState, doneCallback);

        hostActivity.reportLevel3("main","Starting WRPhoto");

        return selfieInstructionFragment;
    }
}

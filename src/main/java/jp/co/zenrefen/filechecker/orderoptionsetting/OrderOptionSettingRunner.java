package jp.co.zenrefen.filechecker.orderoptionsetting;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.base.BaseRunner;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.update.UpdateDialog;

/**
 * OrderOptionSettingを実行します。
 * 
 */
public class OrderOptionSettingRunner extends BaseRunner{

  // OrderOptionSetting screen
  private OrderOptionSettingFrame mainFrame = null;

  /**
   * execute this screen
   */
  public void execute() {
    // check new update version
    UpdateDialog.checkNewVersion();  
    // initialize this screen
    this.initialize();
    // view this screen
    this.getMainFrame().setVisible(true);
  }
  /**
   *スクリーン生成をする
   */
  private void initialize(){
    // set screen class (0: Japanese package, 1: global package)
    switch (Application.getInstance().getContext().getApplicationPackage()) {
    // The package value picks the frame subclass; both branches must assign mainFrame before
    // mainFrame.initialize() below.
    case ApplicationPackage.Japanese:
      mainFrame = new JpOrderOptionSettingFrame();
      break;
    case ApplicationPackage.Global:
      mainFrame = new GlOrderOptionSettingFrame();
      break;
    default:
      // Any other package value stops here, so no frame is created and getMainFrame keeps
      // returning null.
      throw new ApplicationException("message.error.003");
    }
    // initialize the selected screen
    mainFrame.initialize();
  }
  /**
   * Mainscreenを取得する。
   */
  public OrderOptionSettingFrame getMainFrame() {
    // Null until initialize() has run; execute() calls initialize() before this.
    return mainFrame;
  }

}

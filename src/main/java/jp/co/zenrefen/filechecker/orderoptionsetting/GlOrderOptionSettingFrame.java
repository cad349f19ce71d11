/*
 * Order option setting screen variant that identifies the user by the activation code in the user
 * config. initialize runs the base setup, exits the application when no activation code is set,
 * then validates the displayed values. showHeaderOrderOption shows the code in the activationCd
 * field, and setInputValue reads that field back into the order map.
 */
package jp.co.zenrefen.filechecker.orderoptionsetting;

import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

/**
 * OrderOptionSettingFrame global version
 */
public class GlOrderOptionSettingFrame extends OrderOptionSettingFrame{

  // default serialVersionUID
  private static final long serialVersionUID = 1L;

  /**
   * 初期化
   */
  public void initialize() {
  	
    super.initialize();
    // 認証コードの存在チェック
    String activationCd = Application.getInstance().getContext().getConfig().getUserConfig().getActivationCode();
    if(activationCd == null || "".equals(activationCd)){
      JOptionPane.showMessageDialog(this, ApplicationUtils.getMessage("message.error.006")
      , ApplicationUtils.getMessage("message.common.title"), JOptionPane.WARNING_MESSAGE);
      // showMessageDialog is modal, so the process ends only after the user closes the warning,
      // and it exits with status 0 even in this case.
      System.exit(0);;
     
  }
   // 全ての表示値を取得して入力値のチェックを実施する
    try{
          // Reached only when an activation code exists. Any exception from validation goes to the
          // application's system error handler rather than out of initialize.
          dataCheck();
    }  catch (Exception e) {
        Application.getInstance().systemErrorHandler(e);
    }
  }

  /**
   * 企業の情報を表示
   */
  protected void showHeaderOrderOption(){
     // 認証コードを表示
      JTextField activationCode = (JTextField) ScreenUtils.getChildComponent(getMainPanel(), "activationCd");
      activationCode.setText(Application.getInstance().getContext().getConfig().getUserConfig().getActivationCode());
  }

  /**
   * 企業の情報を取得
   * @param map 企業の情報マップ
   * @param detectedSpec 商品仕様
   * @return 企業の情報マップ
   */
  
  protected Map setInputValue(Map map, Spec detectedSpec) {
    // 認証コードの値を取得
    map.put("activationCd", getComponentInputValue("activationCd"));
    // 標準の設定値を取得
    super.setInputValue(map, detectedSpec);
    // The caller's map is filled in place and returned. activationCd is put before the base class
    // adds its standard entries.
    return map;
  }



}

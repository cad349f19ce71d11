/*
 * Japanese variant of the order option setting screen, keyed by the company ID, name and telephone
 * number in the user config. initialize runs the base setup, exits when the company ID is null or
 * empty, then validates the inputs. showHeaderOrderOption copies the three config values into the
 * customerId, customerName and customerTel fields. setInputValue reads the same three fields back
 * into the order map before the base values are added.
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
 * OrderOptionSettingFrame japanese versionです。
 *
 */
public class JpOrderOptionSettingFrame extends OrderOptionSettingFrame{

  // default serialVersionUID
  private static final long serialVersionUID = 1L;

  /**
   * 初期化
   */
  public void initialize() {
  	
    super.initialize();
    // 購入情報の存在確認をする。
    String companyId = Application.getInstance().getContext().getConfig().getUserConfig().getUserId();
    if(companyId == null || "".equals(companyId)){
      JOptionPane.showMessageDialog(this, ApplicationUtils.getMessage("message.error.006"),
      ApplicationUtils.getMessage("message.common.title"), JOptionPane.WARNING_MESSAGE);
      // The warning dialog blocks until it is dismissed, then the whole JVM stops with status 0,
      // so no validation runs.
      System.exit(0);;
     
  }
   // 全ての表示値を取得して入力値のチェックを実施する
    try{
          // Only reached with a company ID present. Validation failures are passed to the
          // application's system error handler instead of propagating.
          dataCheck();
    }  catch (Exception e) {
        Application.getInstance().systemErrorHandler(e);
    }
  }

  /**
   * 企業情報の表示
   */
  protected void showHeaderOrderOption(){
    // 会社IDの表示
    {
      // The cast assumes the child component named customerId is a JTextField. Each block below
      // follows the same lookup-and-fill pattern for its own field name.
      JTextField customerId = (JTextField) ScreenUtils.getChildComponent(getMainPanel(), "customerId");
      customerId.setText(Application.getInstance().getContext().getConfig().getUserConfig().getUserId());
    }
    // 会社名の表示
    {
      JTextField customerName = (JTextField) ScreenUtils.getChildComponent(getMainPanel(), "customerName");
      // Unlike the company ID, the name and telephone values are not checked for emptiness before
      // being shown.
      customerName.setText(Application.getInstance().getContext().getConfig().getUserConfig().getUserName());
    }
    // 電話番号の表示
    {
      JTextField customerTel = (JTextField) ScreenUtils.getChildComponent(getMainPanel(), "customerTel");
      customerTel.setText(Application.getInstance().getContext().getConfig().getUserConfig().getTelephoneNumber());
    }
  
  }

  /**
   * 企業の情報を取得
   * @param map 企業の情報
   * @param detectedSpec 商品
   * @return 企業情報マップ
   */
  protected Map setInputValue(Map map, Spec detectedSpec) {
    // 会社IDの値を取得
    map.put("customerId", getComponentInputValue("customerId"));
    // 会社名の値を取得
    map.put("customerName", getComponentInputValue("customerName"));
    // 電話番号の値を取得
    map.put("customerTel", getComponentInputValue("customerTel"));
    // 標準の設定値を取得
    super.setInputValue(map, detectedSpec);
    // Returns the same map it was given, now holding customerId, customerName and customerTel plus
    // whatever the base class put in.
    return map;
  }



}

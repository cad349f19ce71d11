/*
 * Shows an alert whose content depends on a screen code. initialize splits two comma-separated
 * lists, one of message ids and one of image file names. It puts each item, by its position, into
 * child components found by name in mainPanel; A102 and A103 supply a default for any position
 * that is missing. A button action stores its action command and closes the dialog, so callers
 * read getDialogResult after it has gone. A screen code with no branch below only gets the title
 * and the reset result.
 */
package jp.co.zenrefen.filechecker.alert;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import jp.co.zenrefen.filechecker.base.BaseDialog;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.apache.commons.lang.StringUtils;

public class AlertDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to "" by initialize, and to the action command when actionPerformed runs.
	 */
	private String dialogResult;

	public void initialize(String screenName, String messageIdList, String imageFileNameList) {
		
		super.initialize(screenName);

		setTitle(ApplicationUtils.getMessage("message.common.title"));

		// Keeps getDialogResult at "" until a button action arrives.
		dialogResult = ""; 
		
		String[] messageIds = new String[0];
		// isBlank treats null, empty and all-space text alike, giving an empty array. split does
		// not trim, so "a, b" gives "a" and " b" with its leading space.
		if (!StringUtils.isBlank(messageIdList)) {
			messageIds = messageIdList.split(",");
		}
		String[] imageFileNames = new String[0];
		if (!StringUtils.isBlank(imageFileNameList)) {
			imageFileNames = imageFileNameList.split(",");
		}

		// A100 puts ids[0] into labelErrorBody1, ids[1] into labelErrorBody2 and images[0] into
		// image1. Any missing entry is passed as "".
		if ("A100".equals(screenName)) {

			JTextPane labelErrorBody1 = (JTextPane)ScreenUtils.getChildComponent(mainPanel, "labelErrorBody1");
			String messageId1 = "";
			if (messageIds.length > 0) {
				messageId1 = messageIds[0];
			}
			labelErrorBody1.setText(ApplicationUtils.getMessage(messageId1, null));
			

			JTextPane labelErrorBody2 = (JTextPane)ScreenUtils.getChildComponent(mainPanel, "labelErrorBody2");
			String messageId2 = "";
			if (messageIds.length > 1) {
				messageId2 = messageIds[1];
			}
			labelErrorBody2.setText(ApplicationUtils.getMessage(messageId2, null));

			JLabel image1 = (JLabel)ScreenUtils.getChildComponent(mainPanel, "image1");
			String imageFileName1 = "";
			if (imageFileNames.length > 0) {
				imageFileName1 = imageFileNames[0];
			}
			// Image names are resolved inside the image resource folder on the class path.
			// Class.getResource returns null when no such file exists.
			URL backImageUrl1 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(imageFileName1).toString());
			ScreenUtils.getImageLabel(backImageUrl1, image1, image1.getX(), image1.getY(), true);
			image1.setSize(image1.getWidth(), image1.getHeight() + 20);

		}

		// A101 puts ids[0] into the body text, images[0] into the picture and ids[1] into the
		// caption of that same label.
		if ("A101".equals(screenName)) {

			JTextPane labelErrorBody = (JTextPane)ScreenUtils.getChildComponent(mainPanel, "labelErrorBody");
			String messageId1 = "";
			if (messageIds.length > 0) {
				messageId1 = messageIds[0];
			}
			labelErrorBody.setText(ApplicationUtils.getMessage(messageId1, null));

			JLabel image1 = (JLabel)ScreenUtils.getChildComponent(mainPanel, "image1");
			String imageFileName1 = "";
			if (imageFileNames.length > 0) {
				imageFileName1 = imageFileNames[0];
			}
			URL backImageUrl1 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(imageFileName1).toString());
			ScreenUtils.getImageLabel(backImageUrl1, image1, image1.getX(), image1.getY(), true);
			image1.setSize(image1.getWidth(), image1.getHeight() + 20);
			
			String messageId2 = "";
			if (messageIds.length > 1) {
				messageId2 = messageIds[1];
			}
			image1.setText(ApplicationUtils.getMessage(messageId2, null));

		}
		
		// Every position here has a built-in default, so createAlertDialog("A102") with no lists
		// still fills both images and all three texts. ids[0..2] replace the body text and the two
		// captions, and images[0..1] replace the two pictures.
		if ("A102".equals(screenName)) {

			JTextPane labelErrorBody = (JTextPane)ScreenUtils.getChildComponent(mainPanel, "labelErrorBody");
			String messageId1 = "message.A102.lx-flx";
			if (messageIds.length > 0) {
				messageId1 = messageIds[0];
			}
			labelErrorBody.setText(ApplicationUtils.getMessage(messageId1, null));

			JLabel image1 = (JLabel)ScreenUtils.getChildComponent(mainPanel, "image1");
			String imageFileName1 = "bookFLX.png";
			if (imageFileNames.length > 0) {
				imageFileName1 = imageFileNames[0];
			}
			URL backImageUrl1 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(imageFileName1).toString());
			ScreenUtils.getImageLabel(backImageUrl1, image1, image1.getX(), image1.getY(), true);
			image1.setSize(image1.getWidth(), image1.getHeight() + 20);
			
			String messageId2 = "message.A102.lx-flx.image01";
			if (messageIds.length > 1) {
				messageId2 = messageIds[1];
			}
			image1.setText(ApplicationUtils.getMessage(messageId2, null));

			JLabel image2 = (JLabel)ScreenUtils.getChildComponent(mainPanel, "image2");
			String imageFileName2 = "bookLX.png";
			if (imageFileNames.length > 1) {
				imageFileName2 = imageFileNames[1];
			}
			URL backImageUrl2 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(imageFileName2).toString());
			ScreenUtils.getImageLabel(backImageUrl2, image2, image2.getX(), image2.getY(), true);
			image2.setSize(image2.getWidth(), image2.getHeight() + 20);

			String messageId3 = "message.A102.lx-flx.image02";
			if (messageIds.length > 2) {
				messageId3 = messageIds[2];
			}
			image2.setText(ApplicationUtils.getMessage(messageId3, null));
			
		}

		// In this screen images[0] goes to telImage and images[1] to image1. ids[1] is never read:
		// "a,b,c" gives body "a" and image1 caption "c".
		if ("A103".equals(screenName)) {

			JTextPane labelErrorBody = (JTextPane)ScreenUtils.getChildComponent(mainPanel, "labelErrorBody");
			String messageId1 = "message.A103.oldEx";
			if (messageIds.length > 0) {
				messageId1 = messageIds[0];
			}
			labelErrorBody.setText(ApplicationUtils.getMessage(messageId1, null));

			JLabel telImage = (JLabel)ScreenUtils.getChildComponent(mainPanel, "telImage");
			String telImageFileName1 = "freedial.png";
			if (imageFileNames.length > 0) {
				telImageFileName1 = imageFileNames[0];
			}
			URL telImageUrl1 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(telImageFileName1).toString());
			ScreenUtils.getImageLabel(telImageUrl1, telImage, telImage.getX(), telImage.getY(), true);
			telImage.setSize(telImage.getWidth(), telImage.getHeight() + 20);
			
			String messageId2 = "";
			// The telImage caption is always looked up with "", whatever the lists contain.
			telImage.setText(ApplicationUtils.getMessage(messageId2, null));

			JLabel image1 = (JLabel)ScreenUtils.getChildComponent(mainPanel, "image1");
			String imageFileName1 = "ART_HARD.png";
			if (imageFileNames.length > 1) {
				imageFileName1 = imageFileNames[1];
			}
			URL backImageUrl1 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(imageFileName1).toString());
			ScreenUtils.getImageLabel(backImageUrl1, image1, image1.getX(), image1.getY(), true);
			image1.setSize(image1.getWidth(), image1.getHeight() + 20);

			String messageId3 = "message.A103.oldEx.image01";
			if (messageIds.length > 2) {
				messageId3 = messageIds[2];
			}
			image1.setText(ApplicationUtils.getMessage(messageId3, null));

		}
		
		// A200 and A900 ignore the window close control, so these dialogs close only through
		// actionPerformed or another call to dispose.
		if ("A200".equals(screenName)) {
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);	
		}

		if ("A900".equals(screenName)) {
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);	
		}		
		
		// Maps positions the same way as A101, but has no defaults.
		if ("Q100".equals(screenName)) {

			JTextPane labelErrorBody = (JTextPane)ScreenUtils.getChildComponent(mainPanel, "labelErrorBody");
			String messageId1 = "";
			if (messageIds.length > 0) {
				messageId1 = messageIds[0];
			}
			labelErrorBody.setText(ApplicationUtils.getMessage(messageId1, null));

			JLabel image1 = (JLabel)ScreenUtils.getChildComponent(mainPanel, "image1");
			String imageFileName1 = "";
			if (imageFileNames.length > 0) {
				imageFileName1 = imageFileNames[0];
			}
			URL backImageUrl1 = getClass().getResource(new StringBuffer().append("/jp/co/zenrefen/filechecker/resources/image/").append(imageFileName1).toString());
			ScreenUtils.getImageLabel(backImageUrl1, image1, image1.getX(), image1.getY(), true);
			image1.setSize(image1.getWidth(), image1.getHeight() + 20);

			String messageId2 = "";
			if (messageIds.length > 1) {
				messageId2 = messageIds[1];
			}
			image1.setText(ApplicationUtils.getMessage(messageId2, null));

		}
		
	}

	/**
	 * The result is stored before dispose, so it is ready once the window is gone.
	 */
	public void actionPerformed(ActionEvent e) {
		dialogResult = e.getActionCommand();
		dispose();
	}

	/**
	 * Returns "A100" whatever screen name initialize received.
	 */
	@Override
	public String getScreenName() {
		return "A100";
	}

	public String getDialogResult() {
		return dialogResult;
	}

}

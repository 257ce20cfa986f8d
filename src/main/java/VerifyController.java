/*
 * Drives the MIDlet's registration flow. showPurchaseForm asks the user to buy a code, and OK
 * opens the verification menu. The menu can open the purchase page in the platform browser,
 * collect a 12-digit numeric code, show help in promptForm, or go back to the main menu.
 * Submitting the code starts a thread that runs authenticate. On result 0, authenticate writes a
 * "Success" record to the "Reg" store, which isRegistered reads later. commandAction works out the
 * screen by comparing the source Displayable with the forms this class built.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import payment.auth.AuthRequestInfo;
import payment.auth.AuthResult;
import payment.auth.client.AuthClient;

/**
 * promptForm and codeForm share the same okCommand and cancelCommand objects. commandAction tells
 * the screen apart by the Displayable and the button by command identity.
 */
public class VerifyController implements CommandListener {
    WalkMan midlet;
    Command okCommand = new Command("确定",
                                    Command.OK, 1);
    Command cancelCommand = new Command("取消",
                                    Command.CANCEL, 1);
    /**
     * promptForm is reused through deleteAll for the purchase prompt, the help text and every
     * authentication failure message.
     */
    Form promptForm, codeForm;

    TextField codeField;
    List menuList;
    String menuItems[] = {
        "购买验证码",
        "游戏验证",
        "帮助",
        "返回主菜单"
    };
    String helpText =
            "一、买验证码帮助: \n"
            +"1、验证码是通过手机上网购买的，如果手机提示您连接网络，请确定。\n"
            + "2、购买验证码同时会开通手机钱包，开通手机钱包是免费的。 \n"
            + "   所以您可能会收到短信告知您的钱包密码。这条短信也是免费的。\n"
            + "3、买验证码的时候，需要您登陆到某个移动梦网的页面进行扣费，"
            +"扣费完毕后，您会得到验证码。\n"
            +"   验证码为12位。您收到后请用笔抄下来，然后到游戏验证中输入。\n\n"
            + "二、游戏验证帮助：\n" 
            +"1、 游戏验证里，直接给一个输入框，只能输入数字格式。\n"
            + "   点确定后，进行联网，联网后锁键盘，不允许有任何操作，直到服务器返回验证结果 \n" 
            + "2、联网认证过程中，手机键盘是无法进行操作的，请耐心等待。\n"
            +"3、如果验证失败请检查验证码的输入是否有误。\n" +"4、一个验证码只能使用一次，多次使用将无效。\n";
    String purchaseUrl =
            "http://wap.payment.example/payment/08A.jsp?cid=01&aid=YOUR_APP_ID&uid=examplevendor";
    String authUrl = "wap.payment.example/spi/auth/auth1.jsp";
    public VerifyController (WalkMan midlet) {
        this.midlet = midlet;
    }
    public void showPurchaseForm () {
        promptForm = new Form("请购买验证码");
        promptForm.append("本游戏资费为6元终身畅玩。");
        promptForm.append("点击确定转入验证码系统。");
        promptForm.addCommand(cancelCommand);
        promptForm.addCommand(okCommand);
        promptForm.setCommandListener(this);
        midlet.display.setCurrent(promptForm);
    }
    public void showMenu () {
        menuList = new List("验证系统", List.IMPLICIT, menuItems, null);
        midlet.display.setCurrent(menuList);
        menuList.setCommandListener(this);
    }
    /**
     * The store is opened without create, so a missing store throws RecordStoreException and the
     * method returns false. Only record 1 is read, and it counts only if its bytes form exactly
     * "Success".
     */
    public boolean isRegistered () {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Reg", false);
            if (recordStore != null) {
                String status = new String(recordStore.getRecord(1));
                if (status.equals("Success")) {
                    recordStore.closeRecordStore();
                    return true;
                }
            }
        } catch (RecordStoreException ex) {
        }
        return false;
    }
    /**
     * Called from the worker thread started in commandAction. The anonymous AuthRequestInfo reads
     * codeField whenever the client asks for the code, so codeField must still hold the submitted
     * field.
     */
    public void authenticate () {
        AuthRequestInfo ari;
        ari = new AuthRequestInfo() {
            public String getType () {
                return "Handinfo";
            }
            public String getAppId () {
                return "YOUR_APP_ID";
            }
            public String getVerifyCode () {
                return codeField.getString();
            }
            public String getPartnerId () {
                return "examplevendor";
            }
        };
        AuthClient ac = (AuthClient) AuthClient.getInstance();
        ac.setUrl(authUrl);
        ac.setMode(2);
        AuthResult ar = null;
        try {
            ar = ac.authenticate(ari);
        } catch (IOException ex) {
        }
        // Result 0 stores the registration and returns to the main menu. Results -1, -2 and -3
        // show the user, billing and network failure messages in promptForm, and any other code
        // shows a generic failure.
        if (ar.getResultCode() == 0) {
            try {
                // The store is created if absent, so the first success also creates it. On a new
                // store the added record gets ID 1, which is the ID isRegistered reads.
                RecordStore recordStore = RecordStore.openRecordStore("Reg",
                        true);
                if (recordStore != null) {
                    byte r[] = "Success".getBytes();
                    recordStore.addRecord(r, 0, r.length);
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException ex1) {
            }
            midlet.showMenu();
        } else if (ar.getResultCode() == -1) {
            promptForm.deleteAll();
            promptForm.append("用户认证失败，包括:");
            promptForm.append("1)用户不存在;");
            promptForm.append("2)密码错误");
            midlet.display.setCurrent(promptForm);
        } else if (ar.getResultCode() == -2) {
            promptForm.deleteAll();
            promptForm.append("计费认证失败");
            midlet.display.setCurrent(promptForm);
        } else if (ar.getResultCode() == -3) {
            promptForm.deleteAll();
            promptForm.append("网络失败");
            midlet.display.setCurrent(promptForm);
        } else {
            promptForm.deleteAll();
            promptForm.append("失败");
            midlet.display.setCurrent(promptForm);
        }
    }
    /**
     * Nulls every field except midlet, so these screens, commands and strings are no longer
     * reachable through this controller.
     */
    public void releaseResources () {
        okCommand = null;
        cancelCommand = null;
        promptForm = null;
        codeForm = null;
        codeField = null;
        menuList = null;
        menuItems = null;
        purchaseUrl = null;
        authUrl = null;
        helpText = null;
    }
    public void commandAction (Command c, Displayable d) {
        if (d == promptForm) {
            if (c == okCommand) {
                showMenu();
            } else if (c == cancelCommand) {
                // Clearing promptForm means later events from that form no longer match the first
                // branch.
                promptForm = null;
                midlet.showMenu();
            }
        } else if (d == menuList) {
            // An IMPLICIT list reports a selection as List.SELECT_COMMAND, not as one of this
            // class's commands.
            if (c == List.SELECT_COMMAND) {
                switch (menuList.getSelectedIndex()) {
                case 0:
                    try {
                        // platformRequest passes the URL to the platform. Any exception is
                        // swallowed, so the menu stays on screen.
                        midlet.platformRequest(purchaseUrl);
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    codeForm = new Form("验证：");
                    // The maximum of 12 matches the code length given in the help text, and
                    // NUMERIC limits input to digits.
                    codeField = new TextField("验证码：", "", 12,
                                              TextField.NUMERIC);
                    codeForm.append(codeField);
                    codeForm.addCommand(cancelCommand);
                    codeForm.addCommand(okCommand);
                    codeForm.setCommandListener(this);
                    midlet.display.setCurrent(codeForm);
                    break;
                case 2:
                    // promptForm is cleared and reused, so this case depends on showPurchaseForm
                    // having built it earlier.
                    promptForm.deleteAll();
                    StringItem si = new StringItem(null, helpText);
                    promptForm.append(si);
                    midlet.display.setCurrent(promptForm);
                    break;
                case 3:
                    midlet.showMenu();
                    break;
                }
            }
        } else if (d == codeForm) {
            if (c == okCommand) {
                // Authentication goes over the network, so keep it off the UI thread
                Thread t = new Thread() {
                    public void run () {
                        authenticate();
                    }
                };
                // The form switches to the waiting message before the thread starts. Removing
                // okCommand stops a second submission while authentication runs; cancelCommand
                // stays and returns to the menu.
                codeForm.deleteAll();
                codeForm.setTitle("验证中");
                codeForm.append("请等候.......");
                codeForm.removeCommand(okCommand);
                t.start();
            } else if (c == cancelCommand) {
                showMenu();
            }
        }
    }
}

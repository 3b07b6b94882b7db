/*
 * Turns the user centre's XML replies into AsyncResult values and stores what they carry in
 * MGSdkPlatform's shared models. Every parser goes through result, which checks the root's code
 * attribute. The user, visitor and anti-addiction parsers store their model only on success, and
 * ParseAppInfo updates the shared AppInfo in place.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.model.VisitorInfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the user centre's replies. Each reply is a root element whose "code" is 0 on success and
 * whose "msg" tells why not otherwise; what a parser reads is kept where the SDK's screens read it.
 */
public class XmlParser {

    /**
     * Compares strings, so only an exact "0" succeeds. A missing code attribute reads as an empty
     * string and fails, with the msg attribute as the error message.
     */
    private static <T> AsyncResult<T> result(Element root, T value) {
        if ("0".equals(root.getAttribute("code")))
            return new AsyncResult<T>(value);
        return new AsyncResult<T>(new AsyncError(root.getAttribute("msg"), AsyncError.ErrorType.ServerResponseStatusCode));
    }

    public static AsyncResult<Element> ParseNewResult(Element root) {
        return result(root, root);
    }

    public static AsyncResult<Element> ParseGetPhoneVerificationCodeResult(Element root) {
        return result(root, root);
    }

    public static AsyncResult<Element> ParseAllowRegister(Element root) {
        return result(root, root);
    }

    public static AsyncResult<UserInfo> ParseUserInfo(Element root) {
        // The UserInfo is built either way but is stored in MGSdkPlatform only on success, which
        // is where LoginDialog reads it.
        AsyncResult<UserInfo> result = result(root, new UserInfo(root.getAttribute("id"),
                root.getAttribute("token"), root.getAttribute("account")));
        if (result.getIsCompleted())
            MGSdkPlatform.getInstance().setUserInfo(result.getResult());
        return result;
    }

    public static AsyncResult<VisitorInfo> ParseNewAccount(Element root) {
        AsyncResult<VisitorInfo> result = result(root, new VisitorInfo(root.getAttribute("account"),
                root.getAttribute("password")));
        if (result.getIsCompleted())
            MGSdkPlatform.getInstance().setVisitorInfo(result.getResult());
        return result;
    }

    /**
     * Returns the model directly, not an AsyncResult; a failed reply gives (false, null, 0) and
     * leaves the stored AntiAdditionInfo unchanged.
     */
    public static AntiAdditionInfo ParseAntiAddition(Element root) {
        if (!result(root, root).getIsCompleted())
            return new AntiAdditionInfo(false, null, 0);
        // age must be a decimal integer, else Integer.parseInt throws.
        AntiAdditionInfo info = new AntiAdditionInfo(true, root.getAttribute("result"),
                Integer.parseInt(root.getAttribute("age")));
        MGSdkPlatform.getInstance().setAntiInfo(info);
        return info;
    }

    /** The "if anti" answer: "0" or "1" when the user may play, "2" when a real-name check is needed. */
    public static AsyncResult<String> ParseIfAnti(Element root) {
        return result(root, root.getAttribute("anti"));
    }

    public static AsyncResult<AppInfo> ParseAppInfo(Element root) {
        AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
        AsyncResult<AppInfo> result = result(root, appInfo);
        if (result.getIsCompleted()) {
            appInfo.setPrivacyUrl(root.getAttribute("privacyUrl"));
            // Clearing before refilling keeps a repeated init from duplicating entries;
            // getElementsByTagName finds thirdLogin elements at any depth, in document order.
            appInfo.getLstThirdLogin().clear();
            NodeList items = root.getElementsByTagName("thirdLogin");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                appInfo.getLstThirdLogin().add(new ThirdLogin(item.getAttribute("id"), item.getAttribute("icon")));
            }
        }
        return result;
    }
}

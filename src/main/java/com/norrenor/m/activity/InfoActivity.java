/*
 * Shows the signed-in user's profile (phone, name, invite code, inviter, WeChat and QQ bindings)
 * and lets them change each item. On create it requests the profile from PersonalService behind a
 * loading dialog. callBack stores the result in personInfo and showInfo draws it, or showError
 * closes the screen. Edit screens are started with request code 0 and hand back an updated
 * personInfo in onActivityResult, while WXActivity (code 1) and TencentActivity (code 2) return
 * third-party user info that is passed to bindAccount. The phone, WeChat and QQ buttons carry a
 * Boolean bound flag in their tag, which the click handlers read to choose between binding and
 * unbinding.
 */
package com.norrenor.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.model.PersonInfo;
import com.norrenor.m.model.QQUserInfo;
import com.norrenor.m.model.WxUserInfo;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.PersonalService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.widget.XDialog;
import com.norrenor.m.wxapi.WXActivity;

/**
 * Serves as its own profile-load callback and as the click listener for every control it wires up.
 */
public class InfoActivity extends BaseActivity implements CallBack<PersonInfo>,View.OnClickListener {

    private TextView tv_phone;
    private TextView tv_name;
    private TextView tv_weixin;
    private TextView tv_qq;
    private TextView tv_inviter;
    private TextView tv_invite_code;

    private Button btn_change_phone;
    private Button btn_change_name;
    private Button btn_change_weixin;
    private Button btn_change_qq;
    
    /**
     * Profile currently on screen, null until the first callBack or activity result arrives;
     * showInfo, the edit launches and the bind and unbind callbacks all read it, and the callbacks
     * patch it in place.
     */
    private PersonInfo personInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_activity);

        initComponents();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    	
    	// A result with no data Intent, such as when the user backs out, is ignored for every
    	// request code.
    	if (data != null){
    		if (requestCode == 1){  //微信获取返回
                WxUserInfo wxUserInfo = (WxUserInfo) data.getSerializableExtra("wxUserInfo");
                if (wxUserInfo != null)
                    bindWeixin(wxUserInfo);
    		}else if (requestCode == 2){ //QQ获取返回
                QQUserInfo qqUserInfo = (QQUserInfo) data.getSerializableExtra("qqUserInfo");
                if (qqUserInfo != null)
                    bindQQ(qqUserInfo);
            }else{ //返回个人信息
                // Any code other than 1 or 2 lands here; this class uses only 0 for its edit
                // screens, whose result carries the whole updated profile under "personInfo",
                // which replaces the current one and is redrawn.
                personInfo = (PersonInfo) data.getSerializableExtra("personInfo");
            	showInfo();
            }
        }
    }

    private void initComponents(){
        // Loads the profile for the stored user's uid; the answer comes back through callBack,
        // which dismisses the loading dialog shown next.
        PersonalService.getPersonInfo(UserService.getUser(this).getUid(), this);
        DialogUtils.showLoadingDialog(this, false, "正在获取个人资料...");

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        btn_change_phone = (Button) findViewById(R.id.btn_change_phone);
        btn_change_phone.setOnClickListener(this);
        
        tv_name = (TextView) findViewById(R.id.tv_name);
        btn_change_name = (Button) findViewById(R.id.btn_change_name);
        btn_change_name.setOnClickListener(this);

        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
       	// The invite code button is not kept in a field because showInfo never changes its label
       	// or tag.
       	findViewById(R.id.btn_change_invite_code).setOnClickListener(this);
        
        tv_inviter = (TextView) findViewById(R.id.tv_inviter);
        
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        btn_change_weixin = (Button) findViewById(R.id.btn_change_weixin);
        btn_change_weixin.setOnClickListener(this);
        
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        btn_change_qq = (Button) findViewById(R.id.btn_change_qq);
        btn_change_qq.setOnClickListener(this);

        // The password entry is a layout row rather than a button but goes through the same
        // onClick dispatch.
        findViewById(R.id.rl_change_password).setOnClickListener(this);
    }

    private void showInfo(){
    	// A value counts as set only if it is non-null and not blank after trim, so a tel of "  "
    	// shows as unbound.
    	boolean isPhoneBinded = personInfo.tel != null && !personInfo.tel.trim().isEmpty();
    	
    	tv_phone.setText(isPhoneBinded ? personInfo.tel : "未绑定");
        btn_change_phone.setText(isPhoneBinded ? "解绑" : "绑定");
        // Stores the bound state for changePhone, which forwards it to BindPhoneActivity as
        // "isPhoneBinded".
        btn_change_phone.setTag(isPhoneBinded);
        
        boolean isNameSet = personInfo.full_name != null && !personInfo.full_name.trim().isEmpty();
        tv_name.setText(isNameSet ? personInfo.full_name : "未填写");
        btn_change_name.setText(isNameSet ? "修改" : "完善");
        
        // The invite code is shown as-is, with no placeholder text for an empty value, unlike the
        // other fields.
        tv_invite_code.setText(personInfo.extension);
        
        boolean hasInviter = personInfo.recomm_name != null && !personInfo.recomm_name.trim().isEmpty();
        tv_inviter.setText(hasInviter ? personInfo.recomm_name : "无");
        
        boolean isWeixinBinded = personInfo.wx_nickname != null && !personInfo.wx_nickname.trim().isEmpty();
        tv_weixin.setText(isWeixinBinded ? personInfo.wx_nickname : "未绑定");
        btn_change_weixin.setText(isWeixinBinded ? "解绑" : "绑定");
        btn_change_weixin.setTag(isWeixinBinded);

        // QQ counts as bound by qq_openid, not by nickname, while WeChat above is judged by
        // wx_nickname.
        boolean isQQBinded = personInfo.qq_openid != null && !personInfo.qq_openid.trim().isEmpty();
        tv_qq.setText(isQQBinded ? personInfo.qq_nickname : "未绑定");
        btn_change_qq.setText(isQQBinded ? "解绑" : "绑定");
        btn_change_qq.setTag(isQQBinded);
    }
    
    //获取个人资料回调
    @Override
    public void callBack(PersonInfo personInfo) {
        DialogUtils.dismissLoadingDialog();

        // A null profile is treated as a failed load.
        if (personInfo == null)
        	showError();
        else{
        	this.personInfo = personInfo;
        	showInfo();
        }
    }
    
    private void showError(){
    	String msg = "获取个人资料失败，请稍后重试";
    	// The dialog offers only OK, and its callback finishes the activity, so the user never
    	// stays on a screen with no profile loaded.
    	DialogUtils.showDialog(this, msg, XDialog.STYLE_OK, new CallBack(){
            @Override
            public void callBack(Object o) {
            	InfoActivity.this.finish();
            }
    	});
    }
    
    //点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall to default and do nothing.
        switch (v.getId()){

        	case R.id.btn_change_invite_code:
        		changeInviteCode();
        		break;
        	case R.id.btn_change_name:
        		changeName();
        		break;
        	case R.id.btn_change_phone:
        		changePhone(v);
        		break;
        	case R.id.btn_change_weixin:
        		changeWeixin(v);
        		break;
    		case R.id.btn_change_qq:
            	changeQQ(v);
            	break;
        	case R.id.rl_change_password:
            	changePassword();
                break;
            default:
                break;
        }
    }

    

	private void changeName(){
		Intent intent = new Intent(this, ChangeNameActivity.class);
		intent.putExtra("personInfo", personInfo);
		// Request code 0 sends the result to the last branch of onActivityResult, which replaces
		// personInfo with the returned extra.
		startActivityForResult(intent, 0);
	}
	
	private void changeInviteCode(){
		Intent intent = new Intent(this, ChangeInviteCodeActivity.class);
		intent.putExtra("personInfo", personInfo);
		startActivityForResult(intent, 0);
	}

    private void changePhone(View v){
        Intent intent = new Intent(this, BindPhoneActivity.class);
        // The bound flag comes from the Boolean tag that showInfo set on this button.
        intent.putExtra("isPhoneBinded", ((Boolean) v.getTag()).booleanValue());
        intent.putExtra("personInfo", personInfo);
        startActivityForResult(intent, 0);
    }
	
	private void changeWeixin(View v){
		// The tag is written by showInfo, bindWeixin and unbindWeixin, so it follows the last
		// binding state known on this screen.
		boolean isWeixinBinded = (Boolean) v.getTag();
		if (isWeixinBinded){
	        DialogUtils.showDialog(this,"提示",
	                "确定要解除绑定该微信号吗？", new CallBack<Integer>(){
	            @Override
	            public void callBack(Integer button) {
	            	// Only OK goes on to unbind; any other button leaves the binding as it
	            	// is.
	            	if (button == XDialog.OK){
		        		unbindWeixin();
	            	}
	            }
	        });
		}else
			getWxUserInfo();
	}

    /**
     * Same flow as changeWeixin: a bound QQ account asks for confirmation before unbindQQ, an
     * unbound one starts QQ login.
     */
    private void changeQQ(View v){
        boolean isQQBinded = (Boolean) v.getTag();
        if (isQQBinded){
            DialogUtils.showDialog(this,"提示",
                    "确定要解除绑定该QQ号吗？", new CallBack<Integer>(){
                @Override
                public void callBack(Integer button) {
                    if (button == XDialog.OK){
                        unbindQQ();
                    }
                }
            });
        }else
            getQQUserInfo();
    }

    //获取微信用户
    private void getWxUserInfo(){
        Intent intent = new Intent(this, WXActivity.class);
        intent.putExtra("action", "getWxUserInfo");
        // Request code 1 makes onActivityResult read the "wxUserInfo" extra and call bindWeixin
        // with it.
        startActivityForResult(intent,1);
    }

    //通过微信用户绑定
    private void bindWeixin(final WxUserInfo wxUserInfo){
        String uid = UserService.getUser(this).getUid();
        DialogUtils.showLoadingDialog(this, false, "正在绑定微信...");

        // For WeChat the two id arguments are unionid and openid, followed by the nickname and
        // avatar URL.
        PersonalService.bindAccount(uid, "wx", wxUserInfo.unionid, wxUserInfo.openid,
                wxUserInfo.nickname, wxUserInfo.headimgurl, new CallBack<String>(){
            @Override
            public void callBack(String status) {
                DialogUtils.dismissLoadingDialog();
                String msg;

                // Status is compared case-insensitively with the literal first, so a null status
                // falls through to the generic failure text; "EXIST" means another account already
                // holds this WeChat user.
                if ("OK".equalsIgnoreCase(status)){
                    // Only wx_nickname is patched, since that is the field showInfo uses to judge
                    // WeChat as bound; the views are updated directly instead of reloading the
                    // profile.
                    personInfo.wx_nickname = wxUserInfo.nickname;
                    tv_weixin.setText(wxUserInfo.nickname);
                    btn_change_weixin.setText("解绑");
                    btn_change_weixin.setTag(true);

                    msg = "绑定微信成功！";
                }else if ("EXIST".equalsIgnoreCase(status))
                    msg = "绑定失败，该微信号已被其它账号绑定";
                else
                    msg = "绑定失败，请稍后重试";

                DialogUtils.showDialog(InfoActivity.this, msg);
            }
        });
    }

    //从平台解绑微信
	private void unbindWeixin(){
        String uid = UserService.getUser(this).getUid();
        DialogUtils.showLoadingDialog(this, false, "正在解绑微信...");

        PersonalService.unbindAccount(uid, "wx", null, new CallBack<String>(){
            @Override
            public void callBack(String status) {
                DialogUtils.dismissLoadingDialog();
                String msg;

                if ("OK".equalsIgnoreCase(status)){
                    // Clearing wx_nickname makes any later showInfo draw WeChat as unbound.
                    personInfo.wx_nickname = null;
                    tv_weixin.setText("未绑定");
                    btn_change_weixin.setText("绑定");
                    btn_change_weixin.setTag(false);

                    msg = "解绑微信成功！";
                }else
                    msg = "解绑失败，请稍后重试";

                DialogUtils.showDialog(InfoActivity.this, msg);
            }
        });
	}
	
	//获取QQ用户
    private void getQQUserInfo(){
        Intent intent = new Intent(this, TencentActivity.class);
        intent.putExtra("action", "getQQUserInfo");
        // Request code 2 makes onActivityResult read the "qqUserInfo" extra and call bindQQ.
        startActivityForResult(intent, 2);
    }

    //通过QQ用户绑定
    private void bindQQ(final QQUserInfo qqUserInfo){
        String uid = UserService.getUser(this).getUid();
        DialogUtils.showLoadingDialog(this, false, "正在绑定QQ...");

        // For QQ the openid fills both id arguments, and figureurl_qq_2 is sent as the avatar.
        PersonalService.bindAccount(uid, "qq", qqUserInfo.openid, qqUserInfo.openid,
                qqUserInfo.nickname, qqUserInfo.figureurl_qq_2, new CallBack<String>(){
            @Override
            public void callBack(String status) {
                DialogUtils.dismissLoadingDialog();
                String msg;

                if ("OK".equalsIgnoreCase(status)){
                    personInfo.qq_nickname = qqUserInfo.nickname;
                    // The openid is stored as well because showInfo decides QQ binding from
                    // qq_openid, not from the nickname.
                    personInfo.qq_openid = qqUserInfo.openid;
                    tv_qq.setText(qqUserInfo.nickname);
                    btn_change_qq.setText("解绑");
                    btn_change_qq.setTag(true);

                    msg = "绑定QQ成功！";
                }else if ("EXIST".equalsIgnoreCase(status))
                    msg = "绑定失败，该QQ号已被其它账号绑定";
                else
                    msg = "绑定失败，请稍后重试";

                DialogUtils.showDialog(InfoActivity.this, msg);
            }
        });
    }

    //从平台解绑QQ
	private void unbindQQ(){
        String uid = UserService.getUser(this).getUid();
        DialogUtils.showLoadingDialog(this, false, "正在解绑QQ...");

        PersonalService.unbindAccount(uid, "qq", null, new CallBack<String>(){
            @Override
            public void callBack(String status) {
                DialogUtils.dismissLoadingDialog();
                String msg;

                if ("OK".equalsIgnoreCase(status)){
                    // Only qq_openid is cleared; that alone makes showInfo treat QQ as unbound.
                    personInfo.qq_openid = null;
                    tv_qq.setText("未绑定");
                    btn_change_qq.setText("绑定");
                    btn_change_qq.setTag(false);

                    msg = "解绑QQ成功！";
                }else
                    msg = "解绑失败，请稍后重试";

                DialogUtils.showDialog(InfoActivity.this, msg);
            }
        });
	}

    private void changePassword(){
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        // Started without a request code, so returning from the password screen does not refresh
        // the profile.
        startActivity(intent);
    }
}

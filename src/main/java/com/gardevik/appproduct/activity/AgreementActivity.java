/*
 * Shows one of two HTML-formatted legal texts, a user agreement or a privacy policy, both held as
 * string fields, under a toolbar, and picks which one from the launching intent. onCreate prepares
 * the window, inflates the layout and then hands off to initViews. initViews looks up the toolbar
 * and body views, sets the toolbar title and renders the chosen HTML into the body TextView
 * through Html.fromHtml. The only interaction handled is the toolbar back button, whose clicks
 * first pass the shared double-click check on BaseFragment and then close the activity. Nothing is
 * saved between launches, so each start rebuilds the screen from the intent's type extra alone.
 */
package com.gardevik.appproduct.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.textview.BlodTextview;

import com.gardevik.appproduct.adapter.CityAdpter;
import com.gardevik.appproduct.adapter.ProvinceAdpter;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.hyzmvp.R;

/**
 * The activity acts as its own click listener; initViews registers it on the back button, and
 * onClick tells the clicked view apart by id.
 */
public class AgreementActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Looked up in initViews through a library resource id, so the inflated layout must hold a
     * RelativeLayout with that id or the cast throws ClassCastException.
     */
    private RelativeLayout topLayout;

    private RecyclerView provinceRecycler, cityRecycler;
    private ProvinceAdpter provinceAdapter;
    private CityAdpter cityAdapter;

    /**
     * All three icons come from the library's toolbar ids; backButton is the only one given a
     * listener, and endIcon is hidden as soon as it is found.
     */
    private ImageView backButton, endIcon, rightIcon;
    /**
     * Receives the screen title in initViews, chosen by the same type check that picks the body
     * text, so title and body always describe the same document.
     */
    private BlodTextview titleText;
    /**
     * Body view that shows the parsed HTML of whichever document the intent asked for; it is found
     * with the app's own R class, unlike the toolbar views.
     */
    private TextView agreementText;

    /**
     * HTML for the privacy policy, shown whenever the type extra is anything other than "1",
     * including when the extra is missing. The markup uses p, b, br and span tags and ends with a
     * paragraph holding only a non-breaking space entity; Html.fromHtml turns b into bold text and
     * br into line breaks. Edits go straight into this literal, and the open and close tags must
     * stay paired so bold runs end where intended.
     */
    String privacyPolicyHtml = "<p class=\"MsoNormal\">\n" +
            "\t本政策仅适用于示例服务平台（以下简称服务平台）的示例服务客户端。<br />\n" +
            "<span>最近更新日期：</span>2021年2月11日<br />\n" +
            "如果您有任何疑问、意见或建议，请通过以下联系方式与我们联系：<br />\n" +
            "电子邮件：privacy@service.example\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>本隐私政策将帮助您了解以下内容：</b><b><br />\n" +
            "</b><b>一、我们如何收集和使用您的个人信息</b><b><br />\n" +
            "</b><b><span>二、我们如何使用</span> Cookie和同类技术</b><b><br />\n" +
            "</b><b>三、我们如何共享、转让、公开披露您的个人信息</b><b><br />\n" +
            "</b><b>四、我们如何保护和保存您的个人信息</b><b><br />\n" +
            "</b><b>五、您的权利</b><b><br />\n" +
            "</b><b>六、我们针对未成年人的政策</b><b><br />\n" +
            "</b><b>七、本政策如何更新</b><b><br />\n" +
            "</b><b>八、适用法律与争议解决</b><b><br />\n" +
            "</b><b>九、如何联系我们</b><b></b>\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t本隐私政策与您所使用的示例服务客户端<span>以及该服务所包括的各种业务功能（以下统称</span>“我们的产品与/或服务”）息息相关，希望您在使用我们的产品与/或服务前仔细阅读并确认您已经充分理解本隐私政策所写明的内容，并让您可以按照本隐私政策的指引做出您认为适当的选择。本隐私政策中涉及的相关术语，我们尽量以简明扼要的表述，并提供进一步说明的链接，以便您更好地理解。您使用或在我们更新本隐私政策后（我们会及时提示您更新的情况）继续使用我们的产品与/或服务，即意味着您同意本隐私政策(含更新版本)内容，并且同意我们按照本隐私政策收集、使用、保存和共享您的相关信息。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t如对本隐私政策或相关事宜有任何问题，您可随时发送邮件至privacy@service.example<span>与我们联系。</span> \n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t一、<b>我们如何收集和使用您的个人信息</b><br />\n" +
            "个人信息是指以电子或者其他方式记录的能够单独或者与其他信息结合识别特定自然人身份或者反映特定自然人活动情况的各种信息。本隐私政策中涉及的个人信息包括：<b><span>基本信息（包括个人姓名、生日、性别、联系地址、个人电话号码、电子邮箱、工作单位）；网络身份标识信息（包括系统账号、</span>IP地址、邮箱地址）；</b><span>个人常用设备信息（包括硬件型号、设备</span>MAC地址、操作系统类型、<b><span>软件列表唯一设备识别码（如</span>IMEI/android ID/IDFA/OPENUDID/GUID、</b>SIM卡IMSI信息等在内的描述个人常用设备基本情况的信息）；个人位置信息（仅定位您所在的城市）；<br />\n" +
            "<b><span>个人敏感信息是指一旦泄露、非法提供或滥用可能危害人身和财产安全，极易导致个人名誉、身心健康受到损害或歧视性待遇等的个人信息，本隐私政策中涉及的个人敏感信息包括：网络身份识别信息（包括系统账号、</span>IP地址、邮箱地址）；其他信息（包括硬件型号、设备MAC地址、操作系统类型、软件列表唯一设备识别码、SIM卡IMSI信息）。</b><br />\n" +
            "我们仅会出于以下目的，收集和使用您的个人信息：<br />\n" +
            "<b>（一）您须授权我们收集和使用您个人信息的情形</b><b><br />\n" +
            "</b><b><span>我们可能会收集、保存和使用下列与您有关的信息，如果您不提供相关信息，您将无法享受我们提供的产品与</span>/或服务所对应的功能。这些功能包括：</b><b><br />\n" +
            "</b><b>1、 实现</b><b>示例</b><b>服务客户端</b><b>账号登录必须的功能</b><b><br />\n" +
            "</b><b><span>（</span>1）用户注册</b><b><br />\n" +
            "</b><b>当您注册个人账号时，您需要至少向我们提供您准备使用的账户名、密码、您本人的手机号码，我们将通过发送短信验证码的方式来验证您的身份是否有效。</b><b><br />\n" +
            "</b><b><span>（</span>2）登录功能 </b><br />\n" +
            "当您登录示例服务客户端账号时，您需要使用您的<b>账户名及密码</b><b>、</b><b>手机号及短信验证码</b>用来验证和识别您的身份。<br />\n" +
            "<b>2</b><b>、实现文件上传和拍照</b><b>/扫码</b><b>必须的功能</b><br />\n" +
            "<b><span>（</span>1）文件上传</b><br />\n" +
            "当您在示例服务客户端使用文件上传功能时，<b>您需要向我们提供您手机的相册</b><b>和文件</b><b>读取权限，按业务操作要求上传您所选取的文件。</b><br />\n" +
            "<b><span>（</span>2）拍照</b><b>/扫码</b><br />\n" +
            "当您在示例服务客户端使用手机拍照和扫码功能时，<b><span>您需要向我们提供您手机的相机使用权限，用来确保我们可以通过</span>APP访问您的相机，</b><b>进行拍照或扫描二维码（及含二维码图片），</b><b>并在拍照后将图片或视频文件上传到业务办理服务提供方</b><b>。</b><br />\n" +
            "<b><span>以上功能所涉及需要上传的任何信息及数据均由您上传至您所属或服务的企业，我们不存储您的该类信息数据。您可以在弹窗提醒时选择是否授权。您也可以在手机系统的权限管理页面开启或撤销针对当前</span>APP的授权。您可以在您的设备系统中检查上述权限状态，并决定将这些权限随时的开启或关闭，请您注意，您开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，您关闭权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。 </b><br />\n" +
            "<b>（二）您可以选择是否授权我们收集和使用您的个人信息的情形</b><b><br />\n" +
            "</b>您可以自行修改或完善您的资料，包括手机号码、登录密码等。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>（三）您充分知晓，以下情形中，我们收集、使用个人信息无需征得您的授权同意：</b><b><br />\n" +
            "</b><b>1、与国家安全、国防安全有关的；</b><b><br />\n" +
            "</b><b>2、与公共安全、公共卫生、重大公共利益有关的；</b><b><br />\n" +
            "</b><b>3、与犯罪侦查、起诉、审判和判决执行等有关的；</b><b><br />\n" +
            "</b><b>4、出于维护个人信息主体或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；</b><b><br />\n" +
            "</b><b>5、所收集的个人信息是个人信息主体或监护人自行向社会公众公开的；</b><b><br />\n" +
            "</b><b>6、从合法公开披露的信息中收集的您的个人信息的，如合法的新闻报道、政府信息公开等渠道；</b><b><br />\n" +
            "</b><b>7、根据您的要求签订合同所必需的；</b><b><br />\n" +
            "</b><b>8、用于维护所提供的产品与/或服务的安全稳定运行所必需的，例如发现、处置产品与/或服务的故障；</b><b><br />\n" +
            "</b><b>9、为合法的新闻报道所必需的；</b><b><br />\n" +
            "</b><b>10、学术研究机构基于公共利益开展统计或学术研究所必要，且对外提供学术研究或描述的结果时，对结果中所包含的个人信息进行去标识化处理的；</b><b><br />\n" +
            "</b><b>11、法律法规规定的其他情形。</b><b><br />\n" +
            "</b><b><span>（四）我们在您使用产品及服务过程中收集的信息</span> </b><br />\n" +
            "我们会收集关于您使用我们产品或服务以及使用方式的信息，这些信息包括：<br />\n" +
            "<b>设备信息：</b><span>我们会根据您在软件安装及</span>/或使用中授予的具体权限，接收并记录您所使用的设备相关信息 <b>（设备型号、操作系统版本、设备设置、唯一设备标识符、设备环境等软硬件特征信息）、</b><span>设备所在位置相关信息</span> <b><span>（</span>GPS位置以及能够提供相关信息的WLAN接入点等传感器信息）。</b><span>如果您在安装及</span>/或使用过程中拒绝授予我们相应权限的，我们并不会记录您上述对应的信息。<br />\n" +
            "<b>服务日志信息：</b>当您使用我们的网站或客户端提供的产品或服务时，我们会自动收集您对我们服务的详细使用情况，作为有关网络日志保存。<b>包括搜索查询内容、浏览器的类型、使用的语言、访问日期和时间及您访问的网页记录等。</b><br />\n" +
            "<b>请您理解，单独的设备信息、日志信息等是无法识别特定自然人身份的信息。</b>除非将这类非个人信息与其他信息结合用于识别特定自然人身份，或者将其与个人信息结合使用，那么在结合使用期间，这类非个人信息将被视为个人信息，我们会将该类个人信息做匿名化、去标识化处理（取得您的授权或法律法规另有规定的情况除外）。<br />\n" +
            "当您与我们联系时，为验证您的身份，帮助您解决问题，我们可能会记录您与我们的对话并收集其他为解决问题所需的必要信息。<br />\n" +
            "<b>（五）我们从第三方获得您个人信息的情形</b><br />\n" +
            "我们可能从第三方获取您授权共享的账户信息（包括与示例服务客户端对接的业务系统），并在您同意本隐私政策后将您的第三方账户与您的服务平台<span>账户绑定，使您可以通过第三方账户直接登录并使用我们的产品与</span>/或服务。您使用第三方帐号（微信、微博、QQ等）登录时，可选择授权我们在符合相关法律法规要求的前提下读取并获得您在该第三方平台上登记、公布、记录的公开信息（包括昵称、头像等）。我们会将依据与第三方的约定、对个人信息来源的合法性进行确认后，在符合相关法律和法规规定的前提下，使用您的这些个人信息。 我们和第三方将以去标识化的方式验证，这个过程中我们收集到的验证信息除前述头像、昵称及您提供其他信息外，无法识别特定个人身份的信息。我们需要您确认通过第三方帐号登录前已经在第三方完成实名认证。如您不同意第三方帐号登录，将无法使用第三方帐号登录验证功能，但不影响您使用我们的其他服务。<br />\n" +
            "<b>（六）您个人信息使用的规则</b><br />\n" +
            "1、我们会根据本隐私政策的约定并为实现我们的产品与/或服务功能对所收集的个人信息进行使用。<br />\n" +
            "2、在收集您的个人信息后，我们将通过技术手段对数据进行去标识化处理，去标识化处理的信息将无法识别主体。<b>请您了解并同意，在此情况下我们有权使用已经去标识化的信息；并在不透露您个人信息的前提下，我们有权对用户数据库进行分析并予以商业化的利用。</b><br />\n" +
            "<b>3、请您注意，您在使用我们的产品与/或服务时所提供的所有个人信息，除非您删除或通过系统设置拒绝我们收集，否则将在您使用我们的产品与/或服务期间持续授权我们使用。在您注销账号时，我们将停止使用并删除您的个人信息。</b><br />\n" +
            "4、我们会对我们的产品与/或服务使用情况进行统计，并可能会与公众或第三方共享这些统计信息，以展示我们的产品与/或服务的整体使用趋势。但这些统计信息不包含您的任何身份识别信息。<br />\n" +
            "5、当我们展示您的个人信息时，我们会采用包括内容替换、匿名处理方式对您的信息进行脱敏，以保护您的信息安全。<br />\n" +
            "6、当我们要将您的个人信息用于本隐私政策未载明的其它用途时，或基于特定目的收集而来的信息用于其他目的时，会通过您主动做出勾选的形式事先征求您的同意。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b><span>二、我们如何使用</span> Cookie和同类技术</b><br />\n" +
            "1、为了您能获得更轻松的访问体验、向您推荐您可能感兴趣的内容，我们会在您的计算机或移动设备上存储名为 Cookie的小数据文件。Cookie 通常包含标识符、站点名称以及一些号码和字符。<b><span>借助于</span>Cookie，我们能够存储您的偏好。</b><br />\n" +
            "2、我们不会将 Cookie 用于本隐私政策所述目的之外的任何用途。您可根据自己的偏好管理或删除 Cookies。删除方式包含：卸载本APP；手机设置的应用管理中找到本APP，并在“存储”相关选项中，删除缓存。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>三、我们如何共享、转让、公开披露您的个人信息</b><b><br />\n" +
            "</b><b>（一）共享</b><b><br />\n" +
            "</b><b>1、我们不会与</b><b>服务平台</b><b><span>以外的任何公司、组织和个人共享您的个人信息，但以下情况及下述第</span>2、3条情形除外： </b><br />\n" +
            "<span>（</span>1）事先获得您明确的同意或授权；<br />\n" +
            "<span>（</span>2）根据适用的法律法规、法律程序的要求、强制性的行政或司法要求所必须的情况下进行提供；<br />\n" +
            "<span>（</span>3）在法律法规允许的范围内，为维护服务平台的关联方或合作伙伴、或社会公众利益、财产或安全免遭损害而有必要提供；<br />\n" +
            "<span>（</span>4）只有共享您的个人信息，才能实现我们的产品与/或服务的核心功能或提供您需要的服务；<br />\n" +
            "<span>（</span>5）应您需求为您处理您与他人的纠纷或争议；<br />\n" +
            "<span>（</span>6）符合与您或您所在企业签署的相关协议（包括相应的平台规则）或其他的法律文件约定所提供；<br />\n" +
            "<span>（</span>7）基于学术研究而使用；<br />\n" +
            "<span>（</span>8）基于符合法律法规的社会公共利益而使用。 <b><br />\n" +
            "</b><b>2、我们可能会将您的个人信息与我们的关联方共享。但我们只会共享必要的个人信息，且受本隐私政策中所声明目的的约束。我们的关联方如要改变个人信息的处理目的，将再次征求您的授权同意。</b><b></b>\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>3</b><b>、</b><b><span>为保障示例服务相关功能的实现与应用的稳定运行，我们可能会接入由第三方提供的软件开发包（</span>SDK）以实现相关目的。我们会对合作方获取信息的软件工具开发包（SDK）进行严格的安全监测，以保障您的信息安全。您可以通过以下链接查看第三方的数据使用和保护规则。</b><b></b>\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<span>（</span>1）<span>友盟</span>+（Umeng）提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。 是设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）。 https://www.umeng.com/policy\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<span>（</span>2）<span>支付宝第三方支付。是连接网络的权限；手机信息权限；获取网络状态和</span>wifi状态。 https://render.alipay.com/p/c/k2cx0tg8\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t（3）<span>微信第三方支付。是连接网络的权限；手机信息权限；获取网络状态和</span>wifi状态。https://www.tenpay.com/v3/helpcenter/low/privacy.shtml\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t（4）<span>小米小米推送</span>sdk 是提供的消息推送服务。 https://privacy.mi.com/miaccount/zh_CN/\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t（5）<span>腾讯腾讯人脸核身功能，是人脸核身功能。</span>https://cloud.tencent.com/document/product/1007/34780\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t（6）<span>腾讯</span>X5 X5webview 是致力于优化移动端webview体验的整套解决方案。https://x5.tencent.com/docs/privacy.html\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t（7）Bugly应用崩溃信息收集。是日志信息（包括：第三方开发者自定义日志、Logcat日志以及APP崩溃堆栈信息）、设备ID（包括：androidid以及idfv）、联网信息、系统名称、系统版本以及国家码。 https://bugly.qq.com/v2/\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t（8）&nbsp;<span>数盟识别移动设备唯一</span>ID。是IOS系统：设备制造商、设备型号、设备系统版本、应用版本、IDFA(针对儿童类应用，不收集IDFA)、IDFV、设备网络状况信息及其他设备物理环境信息； Android系统：设备制造商、设备型号、设备系统版本、应用版本、软件列表、MAC 地址、唯一设备识别码、设备网络状况信息及其他设备物理环境信息。https://www.shuzilm.cn<br />\n" +
            "<b>（二）转让</b><br />\n" +
            "我们不会将您的个人信息转让给任何公司、组织和个人，但以下情况除外：<br />\n" +
            "1、事先获得您明确的同意或授权；<br />\n" +
            "2、根据适用的法律法规、法律程序的要求、强制性的行政或司法要求所必须的情况进行提供；<br />\n" +
            "3、符合与您或您所在企业签署的相关协议（包括相应的平台规则）或其他的法律文件约定所提供；<br />\n" +
            "<b>4、在涉及合并、收购、资产转让或类似的交易时，如涉及到个人信息转让，我们会要求新的持有您个人信息的公司、组织继续受本隐私政策的约束，否则，我们将要求该公司、组织重新向您征求授权同意。 </b><b></b>\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>四、我们如何保护和保存您的个人信息</b><b><br />\n" +
            "</b><b><span>（一）我们保护您个人信息的技术与措施</span> </b><br />\n" +
            "<span>我们会采用符合业界标准的安全防护措施，包括建立合理的制度规范、安全技术来防止您的个人信息遭到未经授权的访问使用、修改，避免数据的损坏或丢失。</span> 服务平台采取加密技术对用户个人信息进行加密保存，并通过隔离技术进行隔离。通过建立数据分类制度、数据安全管理规范、数据安全开发规范来管理规范个人信息的存储和使用。服务平台<span>通过信息接触者保密协议、监控和审计机制来对数据进行全面安全控制。我们在某些服务中采用加密技术（如</span>SSL）来保护您所提供的个人信息。<br />\n" +
            "<b>注册账户及使用我们产品和服务过程中包含的个人信息，我们仅允许有必要知晓这些信息的</b><b>服务平台</b><b>及其附属公司的员工、合作伙伴访问，基于其工作产生的合理的处理需求进行处理。我们同时要求可能接触到您个人信息的所有人员履行相应的保密义务。如果未能履行这些义务，可能会被追究法律责任或被中止与</b><b>服务平台</b><b><span>的合作关系。</span> </b><br />\n" +
            "<b>我们会采取一切合理可行的措施，确保未收集无关的个人信息。</b>我们只会在达成本隐私政策所述目的所需的期限内保留您的个人信息，除非需要延长保留期或受到法律的允许。<br />\n" +
            "互联网环境并非百分之百安全，我们将尽力确保或担保您发送给我们的任何信息的安全性。如果我们的物理、技术、或管理防护设施遭到破坏，导致信息被非授权访问、公开披露、篡改、或毁坏，导致您的合法权益受损，我们将承担相应的法律责任。<br />\n" +
            "<b>（二）您个人信息的保存</b><br />\n" +
            "1、您的个人信息将存储于中华人民共和国境内。目前我们不会跨境传输或存储您的个人信息。将来如需跨境传输或存储的，我们会向您告知信息出境的目的、接收方、安全保证措施和安全风险，并征得您的同意。<br />\n" +
            "<b>2、当您成功申请注销账户后，我们将在您提出申请的48小时内完成对您的账户注销审核，审核通过后，我们将对您的个人信息进行删除或匿名化处理。</b><b><br />\n" +
            "</b><b>3、如果我们终止服务或运营，我们会至少提前三十日向您通知，并在终止服务或运营后对您的个人信息进行删除或匿名化处理。 </b>\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>五、您的权利</b><br />\n" +
            "<span>根据相关数据保护法律规定，就我们所使用的您的信息，您享有以下权利：</span> <b><br />\n" +
            "</b><b>1、您有权请求访问您的信息；</b><b><br />\n" +
            "</b><b>2、如果信息不准确或不完整，您有权请求更新或修改您的信息；</b><b><br />\n" +
            "</b><b>3、因与您有关的特定理由，您有权反对您的信息的某些使用（包括直接营销，数据画像，基于合法利益的处理，以及用于科学或历史研究和统计的处理）；</b><b><br />\n" +
            "</b><b>4、在某些情况下，您有权要求删除您的信息或限制信息的使用： </b><br />\n" +
            "<span>（</span>1）如果我们处理个人信息的行为违反法律法规；<br />\n" +
            "<span>（</span>2）如果我们收集、使用您的个人信息，却未征得您的同意；<br />\n" +
            "<span>（</span>3）如果我们处理个人信息的行为违反了与您的约定；<br />\n" +
            "<span>（</span>4）如果我们终止服务及运营。<br />\n" +
            "若我们决定响应您的删除请求，我们还将同时通知从我们获得您的个人信息的实体，要求其及时删除，除非法律法规另有规定，或这些实体获得您的独立授权。若我们响应您的删除请求，我们不能保证立即从备份系统中删除相应的信息，但会在备份系统更新时删除这些信息。<br />\n" +
            "<b>5、改变您授权同意的范围或撤回您的授权：</b><b><br />\n" +
            "</b><b>您可以通过删除信息、关闭设备功能、在软件中进行隐私设置等方式改变您授权我们继续收集个人信息的范围或撤回您的授权。您也可以通过注销账户的方式，撤回我们继续收集您个人信息的全部授权。</b><b><br />\n" +
            "</b><b>请您理解，每个业务功能需要一些基本的个人信息才能得以完成，当您撤回同意或授权后，我们无法继续为您提供撤回同意或授权所对应的服务，也不再处理您相应的个人信息。但您撤回同意或授权的决定，不会影响此前基于您的授权而开展的个人信息处理。</b><b><br />\n" +
            "</b><b>6、设备权限调用 </b><br />\n" +
            "在提供服务过程中，服务平台会调用您的一些设备权限，您可以在设备的设置功能中选择关闭部分或全部权限，从而拒绝收集与使用相应的个人信息。在不同设备中，权限显示方式及关闭方式有所不同，请您参照设备或系统开发说明与指引。您的设备系统可能会在必要信息授权的同时开放其他权限，服务平台自身无法通过手动或自动设置关闭授权。<br />\n" +
            "<b>7、注销账户</b><br />\n" +
            "您可以申请注销账户。<b><span>您注销账户后，我们将停止为您提供产品与</span>/或服务，并依据您的要求，除法律法规另有规定外，我们将删除您的个人信息。账户一旦被注销将不可恢复，请您在操作之前自行备份账户相关的所有信息和数据。注销账户后，您将无法再使用本账户，也将无法找回您账户中及与账户相关的任何内容或信息。</b><br />\n" +
            "您可以与我们联系行使您的权利，或者可以通过您的应用和产品行使访问、更新和删除信息、注销账户的权利，我们将协助您行使您的权利。如果您对这些权利有任何疑问或者希望行使这些权利，请发送电子邮件至privacy@service.example。<br />\n" +
            "<span>为了保障安全，我们可能需要您提供书面请求，或提供您的身份证明文件，我们将在收到您反馈并验证您的身份后的</span>15天内答复您的请求。对于您合理的请求，我们原则上不收取费用，但对多次重复、超出合理限度的请求，我们将视情况收取一定成本费用。对于那些无端重复、需要过多技术手段（例如，需要开发新系统或从根本上改变现行惯例）、给他人合法权益带来风险或者非常不切实际（例如，涉及备份磁带上存放的信息）的请求，我们可能会予以拒绝。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>六、我们针对未成年人的政策</b><br />\n" +
            "<span>我们不对</span>18岁以下的未成年人提供服务，并且我们不会故意或在明确知道的情况下收集未成年的个人数据。如果您是未成年人，除非您的父母提供明确同意且该等同意可被证实，否则您将不被允许使用和安装我们的产品或创建属于您的账号。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>七、本政策如何更新</b><br />\n" +
            "1、为给您提供更好的服务以及随着业务的发展，本隐私政策也会随之更新。但未经您明确同意，我们不会削减您依据本隐私政策所应享有的权利。我们会通过产品移动端上发出更新版本并在生效前通过网站公告或以其他适当方式提醒您相关内容的更新，也请您访问以便及时了解最新的隐私政策。<br />\n" +
            "2、对于重大变更，我们还会提供更为显著的通知（我们会通过包括但不限于邮件、短信或在浏览页面做特别提示等方式，说明隐私政策的具体变更内容）。<br />\n" +
            "本隐私政策所指的重大变更包括但不限于：<br />\n" +
            "<span>（</span>1）我们的服务模式发生重大变化。如处理个人信息的目的、处理的个人信息类型、个人信息的使用方式等；<br />\n" +
            "<span>（</span>2）个人信息共享、转让或公开披露的主要对象发生变化；<br />\n" +
            "<span>（</span>3）您参与个人信息处理方面的权利及其行使方式发生重大变化；<br />\n" +
            "<span>（</span>4）我们负责个人信息处理的联络方式及投诉渠道发生变化时。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>八、适用法律与争议解决</b><b><br />\n" +
            "</b><b>1、适用法律 </b><br />\n" +
            "本政策的执行、解释及争议的解决均适用中华人民共和国法律，且不考虑任何冲突法。<br />\n" +
            "<b>2、争议解决</b><br />\n" +
            "<span>您和我们的产品与</span>/或服务就本政策内容或其执行发生任何争议的，双方应友好协商解决；如双方无法协商解决争议时，双方同意应将争议提交至被告住所地人民法院裁决。\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>九、如何联系我们</b><br />\n" +
            "如果您对本隐私政策或我们的隐私措施有任何疑问，请通过以下方式与我们联系：<br />\n" +
            "单位全名：示例服务平台\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t邮箱地址：privacy@service.example<br />\n" +
            "<span>邮寄地址：示例市示例区示例路</span>100号1号楼\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t<b>服务平台</b><b><span>深知个人信息对您的重要性，并会尽全力保护您的个人信息安全可靠。我们致力于维持您对我们的信任，恪守以下原则，保护您的个人信息：权责一致原则、目的明确原则、选择同意原则、最小必要原则、确保安全原则、主体参与原则、公开透明原则等。同时，我们承诺，我们将按业界成熟的安全标准，采取相应的安全保护措施来保护您的个人信息。</span> 请在使用我们的产品（或服务）前，仔细阅读并了解本《隐私政策》。 </b><b></b>\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t&nbsp;\n" +
            "</p>";
    /**
     * HTML for the user agreement, shown only when the type extra equals exactly "1". It follows
     * the same tag set as the privacy policy string, with paragraphs of class "p" and a final
     * right-aligned paragraph. Like the other string it is an instance field, built in full as a
     * concatenation of literal pieces, so any change to the wording is a change to this one
     * expression.
     */
    String userAgreementHtml = "<p class=\"p\">\n" +
            "\t<span>本协议是由您（以下简称</span>“您”）与示例服务平台<span>（以下简称</span>“服务平台”）所订立的协议，本协议自您确认接受之时起或自您使用示例<span>服务客户端（以下简称</span>“本产品”）<span>的行为发生之时起（以时间在先者为准）生效。</span> \n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t本协议将对您使用本产品<span>的行为产生法律约束力</span>,如您同意使用该服务将视为您已经知悉、理解并接受本协议的全部内容。因此，请您务必审慎阅读、充分理解各条款的内容，特别是免除或者限制责任的条款、争议解决和法律适用条款等(如果您是未满18周岁的未成年人，审阅时应由法定监护人陪同，并特别注意未成年人使用条款)。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t<span>如果您不同意本协议的任意内容，或者无法准确理解本协议条款的解释，请不要进行任何后续操作。否则，您的使用及任何操作行为，均视为已接受本协议约束。</span> \n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t一、账户注册<br />\n" +
            "1.1 本产品账号的所有权归服务平台，您完成注册手续后，获得本产品账号的使用权。您应提供及时、详尽及准确的个人资料，并不断更新注册资料，符合及时、详尽准确的要求。<br />\n" +
            "1.2 您须对注册信息的真实性、合法性、有效性承担全部责任；不得冒充他人，不得利用他人的名义发布任何信息；不得恶意使用注册账号导致其他用户误认；否则服务平台有权立即停止提供服务，由您独自承担由此而产生的一切法律责任。<br />\n" +
            "1.3 您使用服务平台产品、服务的行为必须合法，您必须为自己账号下的一切行为负责，包括您所发表的任何内容以及由此产生的任何结果。您应对其中的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险。服务平台不会对因您的行为而导致的任何损失或损害承担责任。<br />\n" +
            "1.4 您须对自己的登录信息保密、不被其他人获取并使用并且对您在本网站账户下的所有行为负责。您必须将任何有可能触犯法律的，未授权使用或怀疑为未授权使用的行为在第一时间通知服务平台，服务平台不对您因未能遵守上述要求而造成的损失承担责任。<br />\n" +
            "1.5 您不应将您的账号、密码转让、出售或出借予他人使用，若您授权他人使用账户，应对被授权人在该账号下发生所有行为负全部责任。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t二、服务内容<br />\n" +
            "2.1您了解并同意，在您使用本产品时，您将享受到的我方提供的服务包括：帐号注册管理、资讯查看收藏、身份认证、移动证书管理、印章管理、扫码服务、招标文件下载、项目过程跟踪、移动开标、参评请假（专家用户）、消息通知等服务。<br />\n" +
            "2.2您了解并同意，使用本产品产生的业务数据会随着服务平台账号数据进行存储与复用。<br />\n" +
            "2.3您需要了解，如您不同意本协议，将无法使用本产品。<br />\n" +
            "2.4除非本协议另有其它明示规定，本产品推出的新功能、新服务，均受到本协议之规范。<br />\n" +
            "2.5您明确同意使用服务平台产品和服务所存在的风险将完全由自己承担。您理解并接受下载或通过服务平台服务取得的任何信息资料取决于您自己，并由您承担系统受损、资料丢失以及其它任何风险。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t三、服务范围<br />\n" +
            "3.1为了向您提供更好的服务与体验，我方会收集您的行为数据。<br />\n" +
            "3.2您需要了解，我方收集您的数据仅用于产品功能优化，不会将您的数据直接用作他用。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t四、软件使用<br />\n" +
            "4.1您可以通过下载本产品应用程序获取手机端服务。<br />\n" +
            "4.2如果您从非官方渠道获取本产品软件的服务，我们无法保证该软件是否可以正常使用，并对于此给您造成的损失不予负责。<br />\n" +
            "4.3我们可能为不同的终端设备开发了不同的手机应用程序版本，您应当根据实际情况选择下载合适的版本进行安装。由于您未正确安装合适的软件版本所带来的风险及损失，我们不承担任何责任。<br />\n" +
            "4.4您同意接受本产品通过电子邮件或其他方式向您发送商品促销或其他相关商业信息。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t五、知识产权<br />\n" +
            "5.1 本产品<span>中包含的任何文本、图片、图形、音频和</span>/或视频资料均受版权、商标和/或其它财产所有权法律的保护，未经相关权利人同意，上述资料均不得在任何媒体直接或间接发布、播放、出于播放或发布目的而改写或再发行，或者被用于其他任何商业目的。<br />\n" +
            "5.2 除非法律明文规定，否则您不得对本产品（包括但不限于内容或产品中的广告或赞助内容）的任何部分以任何形式或方法进行复制、发行、再版、下载、显示、张贴、修改、翻译、合并、利用、分解或反向编译等。<br />\n" +
            "5.3您不得以创建相同或竞争服务为目的访问或使用本产品。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t六、用户信息保护<br />\n" +
            "保护您个人信息是本产品的一项重要原则，我们将会采取合理的措施保护您的个人信息，并对相关信息采用专业加密存储与传输方式，保障您个人信息的安全。有关用户个人信息保护详情参见《隐私政策》，您使用本服务应已了解并接受相关的《隐私政策》。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t七、免责声明<br />\n" +
            "7.1本产品有权利改善或更正本服务任何部分之任何疏漏、错误。<br />\n" +
            "7.2本产品不保证（包括但不限于）：<br />\n" +
            "<span>（</span>1）提供的功能和服务适合您的使用要求；<br />\n" +
            "<span>（</span>2）网络服务不受干扰，及时、安全、可靠或不出现错误，包括黑客入侵，网络中断，电信问题及其他不可抗力等；<br />\n" +
            "<span>（</span>3）对于因不可抗力或本产品不能控制的原因造成的网络服务中断或其它缺陷，本产品不承担任何法律明确规定以外的责任，但将尽力减少因此而给您造成的损失和影响。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t八、协议修改<br />\n" +
            "8.1本协议项下的服务由本产品随时更新，更新后的协议将代替原协议条款，如您不接受修改后的协议条款，您有权选择停止使用服务；一旦您继续使用服务，则表示您已接受经修改的协议条款。当您与本产品就本协议发生争议时，应以最新版本的服务协议为准。<br />\n" +
            "8.2本产品所提供的服务存在包括不可抗力、计算机病毒或黑客攻击、系统不稳定、您所在位置、通信线路、本产品自身运营调整、合作伙伴调整等因素造成的服务中断或不能满足您要求的风险。<br />\n" +
            "8.3您与本产品均有权随时终止本协议，但您我之间存在尚未完成交易的除外，本产品不承担任何责任。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t九、法律管辖<br />\n" +
            "9.1本协议的订立、执行和解释及争议的解决均应适用中华人民共和国法律并受中国法院管辖。<br />\n" +
            "9.2如双方就本协议内容或其执行发生任何争议，双方应尽量友好协商解决；协商不成时，任何一方均可向上海市人民法院提起诉讼。\n" +
            "</p>\n" +
            "<p class=\"p\">\n" +
            "\t十、其他规定<br />\n" +
            "10.1本协议构成双方对本协议之约定事项及其他有关事宜的完整协议，除本协议规定的之外，未赋予本协议各方其他权利。<br />\n" +
            "10.2如本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，本协议的其余条款仍应有效并且有约束力。<br />\n" +
            "10.3请查阅我们的《隐私政策》，《隐私政策》为本协议效力不可分割的一部分，且与本协议具有同等法律效力。\n" +
            "</p>\n" +
            "<p class=\"p\" align=\"right\" style=\"text-align:right;\">\n" +
            "\t示例服务平台<br />\n" +
            "2021年2月11日\n" +
            "</p>\n" +
            "<p class=\"MsoNormal\">\n" +
            "\t&nbsp;\n" +
            "</p>";

    /**
     * 启动当前页面
     * Start the current page
     *
     * @param savedInstanceState 状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so the AppCompat setup for this activity is in place
        // before any window or view work below.
        super.onCreate(savedInstanceState);
        // Window setup from the utility library runs after super.onCreate and before
        // setContentView, so whatever it applies to the window is already set when the layout is
        // attached.
        DevicesUtils.initWindow(this);
        // The layout has to be inflated before initViews, because findViewById only searches the
        // current content view; called earlier it returns null and the first setOnClickListener
        // call in initViews would throw NullPointerException.
        setContentView(R.layout.activity_agreement);
        // All view lookup and content filling happens here, once per creation; recreating the
        // activity, for example after a rotation, runs the whole lookup and HTML parsing again.
        initViews();
    }

    /**
     * 初始化View
     * Initialize View
     */
    private void initViews() {
        // getStringExtra returns null when the launching intent has no "type" extra; that null is
        // not an error here and is handled by the check further down, which then falls back to the
        // privacy policy.
        String type = getIntent().getStringExtra("type");

        // These ids belong to the library's R class, not the app's, so activity_agreement must
        // contain views carrying these library ids. If one is missing, findViewById returns null
        // and the call on the next line throws NullPointerException.
        backButton = (ImageView) this.findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_back);
        // This is the only view given this activity as its listener, so in this class every
        // onClick call comes from the back button.
        backButton.setOnClickListener(this);
        endIcon = (ImageView) this.findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_end);
        // GONE removes the view from layout entirely, so it takes no space in the toolbar, unlike
        // INVISIBLE, which would keep its width.
        endIcon.setVisibility(View.GONE);
        titleText = (BlodTextview) this.findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_tv_title);
        // Found through the library toolbar id and cast to ImageView; the cast throws
        // ClassCastException if the layout puts a different view type under that id.
        rightIcon = (ImageView) this.findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_right);
        topLayout = (RelativeLayout) this.findViewById(cn.talrolor.lib.qrcode.R.id.lib_personal_top_rl);
        // The body view comes from the app's own R class, so it must be declared in
        // activity_agreement itself.
        agreementText = (TextView) findViewById(R.id.agreement_tv);

        // The null check comes first so a missing extra never reaches equals and throws. For
        // example, an intent with type "1" shows the user agreement; with type "2", an empty
        // string or no extra at all it shows the privacy policy.
        if (type != null && type.equals("1")) {
            titleText.setText("用户协议");
            // Html.fromHtml parses the whole agreement string on every creation and returns styled
            // text that replaces anything the TextView held before.
            agreementText.setText(Html.fromHtml(userAgreementHtml));
        } else {
            titleText.setText("隐私政策");
            // Same parsing path as the agreement branch but with the privacy policy string, so
            // both branches render with identical tag handling.
            agreementText.setText(Html.fromHtml(privacyPolicyHtml));
        }
    }

    /**
     * 处理点击事件
     * Process click event
     *
     * @param view 按钮
     */
    @Override
    public void onClick(View view) {
        // When BaseFragment.isDoubleClick() reports true, the click is dropped before its id is
        // looked at, so a tap it flags never reaches finish(). Because the check is a static call
        // on another class, its result may depend on clicks made elsewhere in the app, not only on
        // this screen.
        if (BaseFragment.isDoubleClick()) {
            return;
        }
        // Only the back button id is acted on; a click from any other view that might later be
        // given this listener would fall through and do nothing.
        if (view.getId() == cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_back) {
            // finish ends this activity, and the screen that launched it comes back to the
            // foreground from the back stack.
            this.finish();
        }
    }

    /**
     * 加载时运行，每次进去页面都会调用
     */
    @Override
    protected void onResume() {
        // Android requires an overriding onResume to call the superclass method; leaving it out
        // makes the framework throw SuperNotCalledException. Nothing else runs here, so returning
        // to this screen keeps the text that was set when it was created.
        super.onResume();

    }
}

package cn.meldario.lib.security.sanwei;

import android.support.annotation.Keep;

import cn.meldario.lib.security.model.AbstractConfiguration;
import cn.meldario.lib.security.model.PlatformConfig;

/**
 * 三未信安（SANWEI）平台配置，由SecurityNode从config_security.json读取
 */
@Keep
public class SanWeiConfiguration extends AbstractConfiguration implements PlatformConfig {
}

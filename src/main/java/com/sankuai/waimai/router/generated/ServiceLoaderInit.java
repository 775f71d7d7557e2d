/*
 * Runs registration for every generated service group: init calls the static init of sixteen
 * ServiceInit classes in a fixed sequence, and each of those calls ServiceLoader.put to record
 * implementation classes against an interface and a string key, twenty-nine put calls in all.
 * Nothing here keeps state or checks whether it already ran. A caller must invoke init once,
 * before anything looks services up through ServiceLoader. A second call would repeat every put,
 * leaving the result to how ServiceLoader treats a key it already holds.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.generated.service.ServiceInit_1e7cf0d54025efa2b757773d654ae931;
import com.sankuai.waimai.router.generated.service.ServiceInit_1ec4d741fd040a200a18202de89368e3;
import com.sankuai.waimai.router.generated.service.ServiceInit_2a6694e54d055063d818ce670cd3f3c7;
import com.sankuai.waimai.router.generated.service.ServiceInit_3ffee3080d3b83e419b2e17fef49c428;
import com.sankuai.waimai.router.generated.service.ServiceInit_491d565e44c7ef498bcb69270e6093a0;
import com.sankuai.waimai.router.generated.service.ServiceInit_5cc335f709fe0ad5b1ead681a50b42ee;
import com.sankuai.waimai.router.generated.service.ServiceInit_7958c03d002462c2f4d6a5d149e9b587;
import com.sankuai.waimai.router.generated.service.ServiceInit_79e7a062a0992e4e582caa54f04837b3;
import com.sankuai.waimai.router.generated.service.ServiceInit_8be016413c512d1e17eb5dbfdf412d27;
import com.sankuai.waimai.router.generated.service.ServiceInit_ab7fda4aa83bc285e6a90680db94aa8;
import com.sankuai.waimai.router.generated.service.ServiceInit_b316a0d6f36cdc88ef7521e95e61ab58;
import com.sankuai.waimai.router.generated.service.ServiceInit_ceb276d50ae983ee7abb9f3da1c15a1;
import com.sankuai.waimai.router.generated.service.ServiceInit_cf9f6160d3202deeee4e3a54a5acd66c;
import com.sankuai.waimai.router.generated.service.ServiceInit_d5798cb182ed85527ca56dce66d010f0;
import com.sankuai.waimai.router.generated.service.ServiceInit_e334cd89aa37859d9ec5447d4d1fcbf3;
import com.sankuai.waimai.router.generated.service.ServiceInit_fb2dbaefcbd4544949056395f7e916ca;

/**
 * 服务管理注册表
 */
public class ServiceLoaderInit {
    /**
     * 服务管理初始化
     */
    public static void init() {
        // The calls run in this written sequence, which differs from the import order above. A
        // ServiceInit class whose call is absent from this list registers nothing through this
        // method.
        ServiceInit_1ec4d741fd040a200a18202de89368e3.init();
        ServiceInit_79e7a062a0992e4e582caa54f04837b3.init();
        ServiceInit_d5798cb182ed85527ca56dce66d010f0.init();
        ServiceInit_7958c03d002462c2f4d6a5d149e9b587.init();
        ServiceInit_ceb276d50ae983ee7abb9f3da1c15a1.init();
        ServiceInit_fb2dbaefcbd4544949056395f7e916ca.init();
        ServiceInit_1e7cf0d54025efa2b757773d654ae931.init();
        ServiceInit_491d565e44c7ef498bcb69270e6093a0.init();
        ServiceInit_b316a0d6f36cdc88ef7521e95e61ab58.init();
        ServiceInit_5cc335f709fe0ad5b1ead681a50b42ee.init();
        ServiceInit_e334cd89aa37859d9ec5447d4d1fcbf3.init();
        ServiceInit_8be016413c512d1e17eb5dbfdf412d27.init();
        ServiceInit_2a6694e54d055063d818ce670cd3f3c7.init();
        ServiceInit_3ffee3080d3b83e419b2e17fef49c428.init();
        ServiceInit_ab7fda4aa83bc285e6a90680db94aa8.init();
        // Last group in the sequence, so once it returns without an exception, all twenty-nine put
        // calls across the sixteen groups have run.
        ServiceInit_cf9f6160d3202deeee4e3a54a5acd66c.init();
    }

}

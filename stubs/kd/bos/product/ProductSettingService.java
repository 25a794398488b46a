// Stand-in for the Cosmic platform's ProductSettingService: the product's blacklists of clouds, apps and forms.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {
    List<String> getCloudIdBlackList();

    List<String> getAppIdBlackList();

    List<String> getFormBlackList();
}

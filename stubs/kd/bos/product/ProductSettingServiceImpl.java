// Stand-in for the Cosmic platform's ProductSettingService implementation: nothing configures blacklists, so they are empty.
package kd.bos.product;

import java.util.ArrayList;
import java.util.List;

public class ProductSettingServiceImpl implements ProductSettingService {
    @Override
    public List<String> getCloudIdBlackList() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getAppIdBlackList() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getFormBlackList() {
        return new ArrayList<>();
    }
}

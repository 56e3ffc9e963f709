package params;

import versioning.VersionedBean;

/** The print history switches kept in Print_Setting_Param.env (LabelViewSettings.save/loadPrintSettingParams). */
public class ParamPrintSetting extends VersionedBean {
    public boolean recordPrintHistory;
    public boolean automaticPrintPage;
    public boolean returnPreviousPrinted;
}

/*
 * Looks up certificate-type entries held in UserSession.certificateTypes, translating between
 * numeric id, string code and display name with a linear scan. Each lookup returns the first
 * matching entry, so with duplicate ids or codes the earlier one wins. A null or empty list, or no
 * match, yields -1 for ids and null for strings. The list must be loaded into the session before
 * these methods return real answers.
 */
package unnamed;

import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;

import java.util.List;

public class CertificateTypeUtils {

    public static int getIdByCode(String code){
        if(UserSession.certificateTypes != null && UserSession.certificateTypes.size() > 0){
            List<CertificateTypeBean.DataBean> list = UserSession.certificateTypes;
            for (CertificateTypeBean.DataBean dataBean : list) {
                String c = dataBean.code;
                // The entry's code is the receiver, so a null code argument never matches and the
                // scan falls through to -1.
                if(c.equals(code)){
                    return dataBean.id;
                }
            }
        }
        // -1 is the not-found value callers must check for; the scan returns it for a real entry
        // only if that entry's id is itself -1.
        return -1;
    }

    public static String getCodeById(int id){
        if(UserSession.certificateTypes != null && UserSession.certificateTypes.size() > 0){
            List<CertificateTypeBean.DataBean> list = UserSession.certificateTypes;
            for (CertificateTypeBean.DataBean dataBean : list) {
                int i = dataBean.id;
                if(id == i){
                    return dataBean.code;
                }
            }
        }
        return null;
    }

    public static String getNameById(int id){
        if(UserSession.certificateTypes != null && UserSession.certificateTypes.size() > 0){
            List<CertificateTypeBean.DataBean> list = UserSession.certificateTypes;
            for (CertificateTypeBean.DataBean dataBean : list) {
                int i = dataBean.id;
                if(id == i){
                    return dataBean.name;
                }
            }
        }
        return null;
    }


    public static String getNameByCode(String code){
        if(UserSession.certificateTypes != null && UserSession.certificateTypes.size() > 0){
            List<CertificateTypeBean.DataBean> list = UserSession.certificateTypes;
            for (CertificateTypeBean.DataBean dataBean : list) {
                String c = dataBean.code;
                if(c.equals(code)){
                    return dataBean.name;
                }
            }
        }
        return null;
    }
}

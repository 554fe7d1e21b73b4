/*
 * Gives the stored service-state code for a serving person; SERVING, coded "B", is the only
 * constant.
 */
package kd.hr.ptmm.common.enums;

/**
 * 人员服务状态：A 待生效，B 在职，C 离职
 */
public enum PersonServiceStatusEnum {

    SERVING("B");

    private final String code;

    PersonServiceStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

package svc.amfscp.survey.enums;

/**
 * The steps of the survey; the value is the key each step is cached and shown under.
 */
public enum SurveyStepEnum {

    /**
     * Survey.step holds the constant's name, such as TWO, not its value, such as step2.
     */
    ONE("step1"), TWO("step2"), THREE("step3"), FOUR_A("step4a"), FOUR_B("step4b"), FIVE_SUB("step5sub"), FIVE("step5");

    private final String value;

    SurveyStepEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}

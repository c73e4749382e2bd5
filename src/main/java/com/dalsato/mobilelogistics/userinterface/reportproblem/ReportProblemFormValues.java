package com.dalsato.mobilelogistics.userinterface.reportproblem;

/**
 * Holds the Report a Problem screen UI values.
 */

final class ReportProblemFormValues {
    String comments; // the edit text holder
    /**
     * Only meaningful when completedAssignmentSelected is true.
     */
    boolean completedAssignmentValue; // false = No    True = Yes
    boolean completedAssignmentSelected; // if a check box is selected
}

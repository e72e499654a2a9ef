/*
 * Department with an id and a sort field; toString returns the name so lists and spinners display
 * it.
 */
package com.obneren.jinjiadoctor.data;

public class DepartmentBeen {


    /**
     * name : 全科
     * department_id : 1
     * sort : 4
     */

    public String name;
    public String department_id;
    public String sort;

    @Override
    public String toString() {
        return name;
    }
}

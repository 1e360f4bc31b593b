/*
 * Job lifecycle: queued, then running or aborting, then a success or error terminal state.
 */
package com.valsato.beds.service.taskqueue.impl;

enum ExecutionState {

    QUEUED,
    RUNNING,
    ABORTING,
    TERMINATED_SUCCESS,
    TERMINATED_ERROR,
    ;

}

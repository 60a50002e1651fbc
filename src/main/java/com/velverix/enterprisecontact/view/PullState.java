/*
 * Direction PullScrollView locks a gesture into, or NORMAL before one is chosen.
 */
package com.velverix.enterprisecontact.view;

/**
 * 上拉下拉和正常状态。
 */
enum PullState {
    UP, DOWN, NORMAL
}

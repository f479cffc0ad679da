// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.mvp.BasePresenter): the
// presenters' common type.
package com.yilan.sdk.uibase.mvp;

public interface BasePresenter {
}

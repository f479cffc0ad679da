/*
 * Plain holder for one leaderboard row, with public fields and no parsing of its own.
 */
package com.app.quba.model;

import com.app.quba.mainhome.littlevideo.model.BaseModel;

public class RankItem extends BaseModel {

    public String icon;//用户头像地址
    public String name;//用户名称
    public String phone;//用户手机号
    public String totalCoins;//累计获得金币数
    public int rankNum;//排名

}

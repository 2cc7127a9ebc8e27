/*
 * Builds the category tabs for the dish menu: a fixed 全部 entry with id all, followed by four
 * special categories. Each special category is added only when MenuDishDao reports at least one
 * matching dish. One shared instance holds the DAO.
 */
package com.velvoza.core.utils;

import android.content.Context;

import com.velvoza.core.repository.MenuDishDao;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesCategory;

import java.util.ArrayList;
import java.util.List;

public class DishCategoryUtil {

    private MenuDishDao dish_dao;
    private static DishCategoryUtil instance;

    public DishCategoryUtil(Context context){
        dish_dao = MenuDishDao.getInstance(context);
    }

    /**
     * Only the first caller's context is used to fetch the DAO; later contexts are ignored.
     */
    public static synchronized DishCategoryUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DishCategoryUtil(context);
        }
        return instance;
    }

    /**
     * 初始化菜品分类：全部，以及有菜品时的招牌菜、推荐菜、特价菜肴、会员特价
     */
    public List<DishesCategory> init4DishesCategory() {
        // The result order is fixed as all, zpc, tjc, tjcy, hytj, with empty categories skipped;
        // if only memberPrice dishes exist, the list is all then hytj.
        List<DishesCategory> dishesCategories = new ArrayList<DishesCategory>();
        DishesCategory all = new DishesCategory();
        all.setCategoryName("全部");
        all.setCategoryId("all");
        dishesCategories.add(all);
        //招牌菜
        DishesCategory isSpecialty = new DishesCategory();
        isSpecialty.setCategoryName("招牌菜");
        isSpecialty.setCategoryId("zpc");
        // Only the size of each result is checked, so get4Dishes must return a non-null list; the
        // flag name is passed to the DAO unchanged.
        List<Dish> zpcList=dish_dao.get4Dishes("isSpecialty");
        if (zpcList.size()>0){
            dishesCategories.add(isSpecialty);
        }
        //推荐菜
        DishesCategory isRecommend = new DishesCategory();
        isRecommend.setCategoryName("推荐菜");
        isRecommend.setCategoryId("tjc");
        List<Dish> tjcList=dish_dao.get4Dishes("isRecommend");
        if (tjcList.size()>0){
            dishesCategories.add(isRecommend);
        }
        //特价菜肴
        DishesCategory specialPrice = new DishesCategory();
        specialPrice.setCategoryName("特价菜肴");
        specialPrice.setCategoryId("tjcy");
        List<Dish> tjcyList=dish_dao.get4Dishes("specialPrice");
        if (tjcyList.size()>0){
            dishesCategories.add(specialPrice);
        }
        //会员
        DishesCategory memberPrice = new DishesCategory();
        memberPrice.setCategoryName("会员特价");
        memberPrice.setCategoryId("hytj");
        List<Dish> hyList=dish_dao.get4Dishes("memberPrice");
        if (hyList.size()>0){
            dishesCategories.add(memberPrice);
        }
        return dishesCategories;
    }
}

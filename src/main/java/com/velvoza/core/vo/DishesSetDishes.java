package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐小项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DishesSetDishes extends DishCp {
    private static final long serialVersionUID = 1L;

    private List<DishesSetDishesReplace> dishesSetDishesReplaces = new ArrayList<DishesSetDishesReplace>();//可替换的小项

    //不返回null
    public List<DishesSetDishesReplace> getDishesSetDishesReplaces() {
        if (dishesSetDishesReplaces == null) {
            dishesSetDishesReplaces = new ArrayList<DishesSetDishesReplace>();
        }
        return dishesSetDishesReplaces;
    }

    public void setDishesSetDishesReplaces(List<DishesSetDishesReplace> dishesSetDishesReplaces) {
        this.dishesSetDishesReplaces = dishesSetDishesReplaces;
    }
}

package com.bratedex.base.network;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.common.Utils;
import com.bratedex.store.entity.StoreConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader
{

    /**
     * Metodo para dibujar una imagen en un ImageView usando Glide y con
     * caching enabled
     *
     * @param imageView image view donde se carga la foto
     * @param url       url de la foto que se desea cargar
     */
    public void drawImage(ImageView imageView, String url)
    {
        // Nothing is drawn when there is no current activity. The request uses the application
        // context, so it is tied to the application lifecycle and not to one activity.
        if (Manager.getInstance().getCurrentActivity() != null)
        {
            // Caches the downloaded original on disk and shows default_image when loading fails.
            Glide.with(Manager.getInstance().getCurrentActivity().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.default_image).into(imageView);
        }
    }

    /**
     * Metodo para dibujar una imagen de producto en un ImageView
     *
     * @param imageView image view donde se carga la foto
     * @param fileName  nombre del archivo que tiene la imagen en el server
     */
    public void drawProductImage(ImageView imageView, String fileName)
    {
        // The file path is appended to the media URL after one leading slash is removed.
        drawImage(imageView, StoreConfig.getInstance().getMediaUrl() + "/catalog/product/" + validateFilePath(fileName));
    }

    /**
     * Metodo para dibujar una imagen de categoria en un ImageView
     *
     * @param imageView image view donde se carga la foto
     * @param fileName  nombre del archivo que tiene la imagen en el server
     */
    public void drawCategoryImage(ImageView imageView, String fileName)
    {
        drawImage(imageView, StoreConfig.getInstance().getMediaUrl() + "/catalog/category/" + validateFilePath(fileName));
    }

    /**
     * Metodo para validar el path de la imagen.
     *
     * Si viene con "/" al principio lo remueve para evitar que el link quede con doble
     * "//".
     *
     * @param filePath
     * @return String
     */
    protected String validateFilePath(String filePath)
    {
        if (Utils.validateString(filePath) && filePath.startsWith("/"))
        {
            filePath = filePath.substring(1, filePath.length());
        }

        return filePath;
    }

    /**
     * Metodo para cargar una imagen de un producto que no se tiene acceso, se consulta el web
     * service previamente para identificar el nombre de la imagen cargada en el servidor
     * y se mapea contra el metodo drawProductImage para poder realizar esta accion.
     *
     * @param imageView image view donde se carga la foto
     * @param productSku sku del producto asociado a la imagen
     */
    public void drawProductImageWithSku(final ImageView imageView, String productSku)
    {
        final ProductsV2Model productsModel = new ProductsV2Model();
        productsModel.addDataExtendUrl(productSku, "media");
        // Parsing is turned off, so the callback reads the raw response through getOriginalData.
        productsModel.setShouldParseData(false);
        // The callback is registered before request, so it is already in place when the response
        // arrives.
        productsModel.setSuccessCallBack(new ModelSuccessCallBack()
        {
            @Override
            public void onSuccess()
            {
                JSONArray array = Utils.convertToJSONArray(productsModel.getOriginalData());
                if (array != null && array.length() > 0)
                {
                    try
                    {
                        // Only the first media entry is used.
                        JSONObject object = array.getJSONObject(0);
                        String filePath = object.getString("file");
                        if (Utils.validateString(filePath))
                        {
                            // The view is checked at callback time, because the response arrives
                            // after this method has returned.
                            if (imageView != null)
                            {
                                ImageLoader.this.drawProductImage(imageView, filePath);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        productsModel.request();
    }

}

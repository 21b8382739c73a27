#!/usr/bin/env python3
"""Writes the /Enemy sprites and /ChangeColor palettes (placeholders) under src/main/resources.

Every sheet has frame 0 (body) and frame 1 (body and an attack box in front), both from the image's
top left corner, drawn with the feet at the object's position, and 16 animations (enemies: 0 stand,
1 walk, 2 hurt, 3 die, 4 attack, 5 guard ...) of 4 keyframes of 2 ticks. Attacks show frame 1 in 16
keyframes of one tick (enemies shoot at a keyframe: AttackingEnemy 3, WalkingEnemy2 4, BossEnemy 11
and 9, 14); bullets, thrown weapons, the falling boss parts and the net hurt in every animation.
plain.dat has no image (PlainEnemy is not drawn, only its boxes are used).
Run from anywhere: python3 src/main/make_resources_enemy.py
"""
from make_resources import *


def sheet(dat, w, h, attacks=(4,)):
    box = (-(w // 2), -h, w, h)
    body = (0, 0, w, h) + box[:2] + box
    frames = [body + (0, 0, 0, 0), body + (0, -h, w // 2 + 16, h)]
    sprite_dat('/Enemy/%s.dat' % dat, frames, [[(1, 1)] * 16 if a in attacks else [(0, 2)] * 4 for a in range(16)])


if __name__ == '__main__':
    for dat in ('plain', 'zako01', 'zako02', 'zako03', 'zako04', 'zako05', 'zako08', 'zako0a', 'zako_0c_b', 'zako_0d'):
        sheet(dat, 32, 48)
    for dat in ('boss02_1', 'boss02_1_ruodian', 'boss03', 'boss03_head', 'boss04_3'):
        sheet(dat, 64, 96)
    sheet('bonus', 24, 32, ())
    for dat in ('boss00_body', 'boss00_head'):
        sheet(dat, 64, 96, (4, 5, 6))
    for dat, w, h in (('feidao', 16, 8), ('zako0a_weapon', 12, 12), ('zidan', 8, 4), ('boss02_2', 16, 16),
                      ('biao1', 12, 12), ('biao2', 12, 12), ('boss00_weapon00', 16, 16),
                      ('boss00_weapon01', 16, 16), ('boss00_weapon02', 16, 16), ('boss02_0', 64, 64),
                      ('boss02_1_dianwang', 16, 96)):
        sheet(dat, w, h, range(16))
    # each image is as large as the largest sheet drawn from it
    for image, w, h in (('zako01', 32, 48), ('zako02', 32, 48), ('zako04', 32, 48), ('zako05', 32, 48),
                        ('zako08', 32, 48), ('zako0a', 32, 48), ('zako_0c', 32, 48), ('zako_0d', 32, 48),
                        ('boss3_2', 64, 96), ('boss03', 64, 96), ('boss04_3', 64, 96), ('boss00_new', 64, 96),
                        ('boss3_1', 64, 64), ('bonus', 24, 32), ('zidan', 8, 4), ('bosszidan', 16, 16),
                        ('biao', 12, 12), ('boss_dianwang', 16, 96)):
        png('/Enemy/%s.png' % image, w, h, (160, 40, 40))
    # ImageLoader.loadPalettes: palette count, then per palette its colour count and RGB
    out('/ChangeColor/ThreeColShinobi.bin', bytes([4, 1, 40, 40, 160, 1, 40, 160, 40, 1, 160, 160, 40, 1, 120, 40, 160]))
    out('/ChangeColor/GuardShinobi.bin', bytes([2, 1, 160, 40, 40, 1, 200, 200, 200]))
